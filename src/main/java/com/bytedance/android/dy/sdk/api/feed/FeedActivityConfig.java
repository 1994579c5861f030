/*
 * Holds the options for opening a feed screen. Both constructors are private, so instances are
 * made through the nested Builder. Callers chain Builder setters, each of which returns the same
 * builder, and then call build(), which copies every builder field into a new config. The built
 * config's fields are public and can still be changed afterward. Call order matters in one place:
 * setEnterFrom keeps its value only if an open aid is already set on the builder.
 */
package com.bytedance.android.dy.sdk.api.feed;

import android.text.TextUtils;

import org.json.JSONObject;

public class FeedActivityConfig {
    public String enterFrom;
    public String enterAid;
    public String enterOpenAid;
    public String enterOpenAids;
    public String enterAids;
    public boolean showBackButton;
    public String liveRoomId;

    public boolean isTeenagerModel;
    public boolean uselessFollowChannel;
    public boolean showSeriesChannel;

    public JSONObject series;

    public String contentScene;

    /**
     * The builder constructor overwrites this initializer with the builder's primitive boolean, so
     * a built config never holds null here or in showCollect.
     */
    public Boolean showComment = true;

    public Boolean showCollect = true;

    /**
     * The Builder setters take primitive booleans and the builder fields start non-null, so after
     * build() these three are never null. They default to true, true and false.
     */
    public Boolean needRefresh = true;
    public Boolean needLoadMore = true;
    public Boolean needCustomLoadMore = false;

    /**
     * Copies each field one by one. series copies the reference, so the config and the builder
     * share the same JSONObject, and later edits to that object show up in both.
     */
    private FeedActivityConfig(Builder builder) {
        this.showBackButton = builder.showBackButton;
        this.isTeenagerModel = builder.isTeenagerModel;
        this.uselessFollowChannel = builder.uselessFollowChannel;
        this.showSeriesChannel = builder.showSeriesChannel;
        this.series = builder.series;
        this.enterAid = builder.enterAid;
        this.enterOpenAid = builder.enterOpenAid;
        this.enterOpenAids = builder.enterOpenAids;
        this.enterAids = builder.enterAids;
        this.enterFrom = builder.enterFrom;
        this.liveRoomId = builder.liveRoomId;
        this.contentScene = builder.contentScene;
        this.showComment = builder.showComment;
        this.showCollect = builder.showCollect;
        this.needRefresh = builder.needRefresh;
        this.needLoadMore = builder.needLoadMore;
        this.needCustomLoadMore = builder.needCustomLoadMore;
    }

    private FeedActivityConfig() {
    }

    /**
     * Collects options through chainable setters. The back button, comment, collect, refresh and
     * load-more options start true rather than at Java's zero values.
     */
    public static class Builder {
        private boolean showBackButton = true;

        private String enterFrom;
        private String enterAid;
        private String enterAids;
        private String enterOpenAid;
        private String enterOpenAids;
        private String liveRoomId;

        private boolean isTeenagerModel;
        private boolean uselessFollowChannel;
        private boolean showSeriesChannel;
        private JSONObject series;
        private String contentScene;
        private boolean showComment = true;
        private boolean showCollect = true;
        private Boolean needRefresh = true;
        private Boolean needLoadMore = true;
        private Boolean needCustomLoadMore = false;

        public Builder setNeedRefresh(boolean needRefresh) {
            this.needRefresh = needRefresh;
            return this;
        }

        public Builder setNeedLoadMore(boolean needLoadMore) {
            this.needLoadMore = needLoadMore;
            return this;
        }

        public Builder setNeedCustomLoadMore(boolean needCustomLoadMore) {
            this.needCustomLoadMore = needCustomLoadMore;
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

        public Builder setLiveRoomId(String liveRoomId) {
            this.liveRoomId = liveRoomId;
            return this;
        }

        /**
         * 通过 Aid 进入 Feed 流，上报 enter_from 和 child_enter_from 字段
         */
        public Builder setEnterAid(String enterAid) {
            this.enterAid = enterAid;
            return this;
        }

        public Builder setEnterAids(String enterAids) {
            this.enterAids = enterAids;
            return this;
        }

        /**
         * 通过 OpenAid 进入 Feed 流，上报 page_from, parent_enter_from, child_enter_from 字段，且 parent_enter_from 和 enter_from 字段值相同
         */
        public Builder setEnterOpenAid(String enterOpenAid) {
            this.enterOpenAid = enterOpenAid;
            return this;
        }

        public Builder setEnterOpenAids(String enterOpenAids) {
            this.enterOpenAids = enterOpenAids;
            return this;
        }

        /**
         * 上报 parent_enter_from 和 enter_from 字段值
         * 仅在已设置 enterOpenAid 或 enterOpenAids 时生效
         */
        public Builder setEnterFrom(String enterFrom) {
            // check valid
            if (!TextUtils.isEmpty(enterOpenAid) || !TextUtils.isEmpty(enterOpenAids)) {
                // Reached only when enterOpenAid or enterOpenAids is non-null and non-empty at
                // call time. For example, setEnterFrom("a") before setEnterOpenAid("b") leaves
                // enterFrom null, while the reverse order stores "a". A rejected call keeps any
                // earlier stored value.
                this.enterFrom = enterFrom;
            }

            return this;
        }

        public Builder showBackButton(boolean showBackButton) {
            this.showBackButton = showBackButton;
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

        public Builder setSeries(JSONObject series) {
            this.series = series;
            return this;
        }

        public Builder setContentScene(String contentScene) {
            this.contentScene = contentScene;
            return this;
        }

        /**
         * Makes a new config from the builder's current values on each call, so one builder can
         * produce several configs.
         */
        public FeedActivityConfig build() {
            return new FeedActivityConfig(this);
        }
    }
}
