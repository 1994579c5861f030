/*
 * Settings for an embedded series home layout: bottom offset, title hiding and a series
 * JSONObject. A chained Builder collects them and the private constructor copies them into public
 * fields.
 */
package com.bytedance.android.dy.sdk.api.series;

import org.json.JSONObject;

public class SeriesHomeLayoutConfig {
    /**
     * Matches the Builder's default of -1, so a config built without calling bottomOffset()
     * carries this value.
     */
    public static final int AUTO_FIT_BOTTOM_OFFSET = -1;
    public int bottomOffset;
    /**
     * The constructor overwrites this initializer with the Builder's value, which also defaults to
     * false.
     */
    public boolean hideTitle = false;
    public JSONObject series;

    private SeriesHomeLayoutConfig() {
    }

    public static class Builder {
        private int bottomOffset = -1;
        private boolean hideTitle = false;
        /**
         * series stays null unless setSeries() is called, and the reference is kept rather than
         * copied.
         */
        private JSONObject series;

        public Builder bottomOffset(int offset) {
            this.bottomOffset = offset;
            return this;
        }

        public Builder setHideTitle(boolean hideTitle) {
            this.hideTitle = hideTitle;
            return this;
        }

        public Builder setSeries(JSONObject series) {
            this.series = series;
            return this;
        }

        public SeriesHomeLayoutConfig build() {
            return new SeriesHomeLayoutConfig(this);
        }
    }

    private SeriesHomeLayoutConfig(Builder builder) {
        this.bottomOffset = builder.bottomOffset;
        this.series = builder.series;
        this.hideTitle = builder.hideTitle;
    }
}
