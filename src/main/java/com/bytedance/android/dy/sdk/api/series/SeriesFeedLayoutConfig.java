/*
 * Options for a series feed layout, collected by a chained Builder and copied into the config by
 * the private constructor when build() runs. Only bottomOffset and seriesId are public. The
 * current index, default lock index and both listeners are private, and this class has no getters
 * for them.
 */
package com.bytedance.android.dy.sdk.api.series;

import com.bytedance.android.dy.sdk.api.feed.FeedLayoutLoadListener;

public class SeriesFeedLayoutConfig {
    /**
     * Both the Builder default and this constant are -1, so a config built without calling
     * bottomOffset() carries this value.
     */
    public static final int AUTO_FIT_BOTTOM_OFFSET = -1;
    public int bottomOffset;
    private int currentIndex;
    private int defaultLockIndex;
    private FeedLayoutLoadListener loadListener;
    private SeriesFeedLayoutPlayerListener playerListener;
    /**
     * Boxed, so it stays null unless setSeriesId() is called. That setter takes a primitive long,
     * so once it is called the id is never null.
     */
    public Long seriesId;

    private SeriesFeedLayoutConfig() {
    }

    public static class Builder {
        private int bottomOffset = -1;
        /**
         * currentIndex and defaultLockIndex default to 0 when their setters are not called.
         */
        private int currentIndex;
        private int defaultLockIndex;
        private FeedLayoutLoadListener loadListener;
        private SeriesFeedLayoutPlayerListener playerListener;
        private Long seriesId;

        public Builder bottomOffset(int offset) {
            this.bottomOffset = offset;
            return this;
        }

        public Builder setSeriesId(long seriesId) {
            this.seriesId = Long.valueOf(seriesId);
            return this;
        }

        public Builder loadListener(FeedLayoutLoadListener loadListener) {
            this.loadListener = loadListener;
            return this;
        }

        public Builder playerListener(SeriesFeedLayoutPlayerListener playerListener) {
            this.playerListener = playerListener;
            return this;
        }

        public Builder setCurrentIndex(int currentIndex) {
            this.currentIndex = currentIndex;
            return this;
        }

        public Builder setDefaultLockIndex(int index) {
            this.defaultLockIndex = index;
            return this;
        }

        public SeriesFeedLayoutConfig build() {
            return new SeriesFeedLayoutConfig(this);
        }
    }

    /**
     * Listener references are stored as given, with no null check, so either listener may be null
     * in the built config.
     */
    private SeriesFeedLayoutConfig(Builder builder) {
        this.bottomOffset = builder.bottomOffset;
        this.loadListener = builder.loadListener;
        this.playerListener = builder.playerListener;
        this.seriesId = builder.seriesId;
        this.currentIndex = builder.currentIndex;
        this.defaultLockIndex = builder.defaultLockIndex;
    }
}
