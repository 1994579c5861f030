package com.bytedance.android.openlive.broadcast.api;

import android.content.Context;

public interface IBroadcastCallback {
    /**
     * 开播 Dialog 内点击关闭按钮的回调
     */
    void onCloseClick();

    /**
     * 开播 Dialog 内点击隐藏按钮的回调
     */
    void onHideClick();

    /**
     * 直播间内未被自定义的 Icon 被点击的回调
     */
    void onMoreClick(Context context);

    /**
     * 获取直播推流地址的回调
     */
    void onGetPushUrl(String url);

    /**
     * 直播离开回调
     */
    void onEvent(int code);
}
