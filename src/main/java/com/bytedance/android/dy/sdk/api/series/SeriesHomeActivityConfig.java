/*
 * Settings for a series home activity, built with a chained Builder. They hold a back-button
 * switch, on by default, and a series given as a JSONObject.
 */
package com.bytedance.android.dy.sdk.api.series;

import org.json.JSONObject;

public class SeriesHomeActivityConfig {
    public boolean showBackButton;
    public JSONObject series;

    private SeriesHomeActivityConfig() {
    }

    public static class Builder {
        private boolean showBackButton = true;
        /**
         * Stays null unless setSeries() is called. The JSONObject reference is stored as given, so
         * later changes to that object are visible through the built config.
         */
        private JSONObject series;

        public Builder showBackButton(boolean showBackButton) {
            this.showBackButton = showBackButton;
            return this;
        }

        public Builder setSeries(JSONObject series) {
            this.series = series;
            return this;
        }

        public SeriesHomeActivityConfig build() {
            return new SeriesHomeActivityConfig(this);
        }
    }

    private SeriesHomeActivityConfig(Builder builder) {
        this.showBackButton = builder.showBackButton;
        this.series = builder.series;
    }
}
