/*
 * Holds layout options for an embedded feed view: load and player listeners, a bottom offset, and
 * content and channel flags. Instances come only from the nested Builder. Its build() copies each
 * builder field into a new config, and the config's fields stay public and can be changed
 * afterward.
 */
package com.bytedance.android.dy.sdk.api.feed;

import org.json.JSONObject;

public class FeedLayoutConfig {
    /**
     * The sentinel default for bottomOffset. A built config keeps -1 here unless bottomOffset()
     * was called with another value.
     */
    public static final int AUTO_FIT_BOTTOM_OFFSET = -1;
    public FeedLayoutLoadListener loadListener;
    public int bottomOffset;
    public FeedLayoutPlayerListener playerListener;
    public boolean isTeenagerModel;
    public boolean uselessFollowChannel;
    public boolean showSeriesChannel;
    public JSONObject series;

    public String contentScene;

    public Boolean showComment;

    public Boolean showCollect;

    private FeedLayoutConfig() {

    }

    /**
     * series and both listeners are copied by reference, so the config and the builder share those
     * objects. showComment and showCollect are boxed from the builder's primitives and are never
     * null after build.
     */
    private FeedLayoutConfig(Builder builder) {
        this.bottomOffset = builder.bottomOffset;
        this.loadListener = builder.loadListener;
        this.playerListener = builder.playerListener;
        this.isTeenagerModel = builder.isTeenagerModel;
        this.uselessFollowChannel = builder.uselessFollowChannel;
        this.showSeriesChannel = builder.showSeriesChannel;
        this.series = builder.series;
        this.contentScene = builder.contentScene;
        this.showComment = builder.showComment;
        this.showCollect = builder.showCollect;
    }


    public static class Builder {
        /**
         * On an untouched builder the listeners are null, isTeenagerModel and both channel flags
         * are false, and showComment and showCollect are true.
         */
        private int bottomOffset = AUTO_FIT_BOTTOM_OFFSET;
        private FeedLayoutLoadListener loadListener;
        private FeedLayoutPlayerListener playerListener;
        private boolean isTeenagerModel;
        private boolean uselessFollowChannel = false;
        private boolean showSeriesChannel = false;
        private JSONObject series;
        private String contentScene;
        private boolean showComment = true;
        private boolean showCollect = true;

        public Builder bottomOffset(int bottomOffset) {
            this.bottomOffset = bottomOffset;
            return this;
        }

        public Builder setContentScene(String contentScene) {
            this.contentScene = contentScene;
            return this;
        }

        public Builder setSeries(JSONObject series) {
            this.series = series;
            return this;
        }

        public Builder loadListener(FeedLayoutLoadListener loadListener) {
            this.loadListener = loadListener;
            return this;
        }

        public Builder playerListener(FeedLayoutPlayerListener playerListener) {
            this.playerListener = playerListener;
            return this;
        }
        public Builder isTeenagerModel(boolean isTeenagerModel) {
            this.isTeenagerModel = isTeenagerModel;
            return this;
        }

        public Builder uselessFollowChannel(boolean uselessFollowChannel) {
            this.uselessFollowChannel = uselessFollowChannel;
            return this;
        }

        public Builder showSeriesChannel(boolean showSeriesChannel) {
            this.showSeriesChannel = showSeriesChannel;
            return this;
        }

        public Builder showComment(boolean showComment) {
            this.showComment = showComment;
            return this;
        }

        public Builder showCollect(boolean showCollect) {
            this.showCollect = showCollect;
            return this;
        }

        /**
         * Returns a new config on every call, so a builder can be reused to make several configs.
         */
        public FeedLayoutConfig build() {
            return new FeedLayoutConfig(this);
        }

    }
}
