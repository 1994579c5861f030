/*
 * Start-up values for a series video activity: the series id, a current index and a default lock
 * index. A chained Builder collects them and the private constructor copies them into public
 * fields.
 */
package com.bytedance.android.dy.sdk.api.series;

public class SeriesVideoActivityConfig {
    public int currentIndex;
    public int defaultLockIndex;
    public Long seriesId;

    private SeriesVideoActivityConfig() {
    }

    public static class Builder {
        /**
         * Unlike the other Builder fields this one is public, so callers can assign it directly
         * instead of calling setCurrentIndex().
         */
        public int currentIndex;
        private int defaultLockIndex;
        /**
         * Stays null unless set, and setSeriesId() also accepts null. Both indexes default to 0.
         */
        private Long seriesId;

        public Builder setSeriesId(Long seriesId) {
            this.seriesId = seriesId;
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

        public SeriesVideoActivityConfig build() {
            return new SeriesVideoActivityConfig(this);
        }
    }

    private SeriesVideoActivityConfig(Builder builder) {
        this.seriesId = builder.seriesId;
        this.currentIndex = builder.currentIndex;
        this.defaultLockIndex = builder.defaultLockIndex;
    }
}
