package com.bytedance.android.dy.sdk.api.feed;

import org.json.JSONObject;

public class EEFeedsHomePageConfig {
    public boolean fullScreen = true; // 是否是全屏页面，取决于是否是singleSpace以及沉浸式样式

    public int bottomMarginPxIfNotFullScreen = 0; // 当前页面底部安全区域高度, 仅在fullScreen为false时生效; 与fullScreen参数配合使用

    public String enterFrom = null;

    public String enterAid = null;

    public String enterAids = null;

    public String enterOpenAid = null;

    public String enterOpenAids = null;

    public boolean showBackButton = true;

    // 是否在页面不可见时忽略内部页面状态管理器的控制
    // false: PageStatus: pause -> dataLoader.pause
    // true: do nothing
    public boolean ignorePageStatusControl = false;

    public String liveRoomId = null;

    public JSONObject extraEventParams = new JSONObject();

    public boolean hideLongPressTab = false;

    public boolean isTeenagerModel = false;

    // Determine whether to filter CommonCard data with content_type = "follow" to prevent showing blank pages.
    public boolean uselessFollowChannel = false;
    public boolean showSeriesChannel = false;

    public JSONObject series;

    public Boolean showComment;

    public Boolean showCollect;

    public String contentScene;

    /**
     * 是否需要下拉刷新。
     * 默认:需要
     */
    public Boolean needRefresh = true;
    /**
     * 是否需要上拉加载更多。
     * 默认:需要
     */
    public Boolean needLoadMore = true;
    /**
     * 是否需要定制上拉加载更多view。
     * 默认:不需要
     */
    public Boolean needCustomLoadMore = false;
}
