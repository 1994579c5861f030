package com.bytedance.android.openlive.broadcast.api;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * 直播开播SDK提供的页面对外接口
 */
public interface IOuterBroadcastService {
    /**
     * make config json
     */
    void onCreateConfig(JSONObject jsonObject);

    /**
     * make config json
     */
    void onCreateViewConfig(JSONObject jsonObject);

    /**
     * 展示开播悬浮层
     */
    void showBroadcastView();
    /**
     * 控制开播悬浮层背景的显示
     */
    void showBroadcastViewBg(Boolean isShow);

    /**
     * 退出悬浮层展示
     */
    void exitView();

    /**
     * 初始化开播位置悬浮层
     */
    void initBroadcastLocationView(Activity activity, Bundle args);

    /**
     * 获取开播悬浮层实例
     */
    IBroadcastLocationView getBroadcastLocationView();

    /**
     * 创建直播间悬浮层View
     *
     * @param activity              当前activity
     * @param broadcastViewCallback 直播间悬浮层View的回调
     */
    ILiveOuterBroadcastView createBroadcastView(Context activity, IBroadcastCallback broadcastViewCallback);

    /**
     * 开始直播（别人家设备）
     */
    void onAnotherDeviceStartBroadcast();

    /**
     * 开始直播（自己家设备）
     */
    void startBroadcast(Context context, IBroadcastPageCallback iBroadcastPageCallback);

    /**
     * 服务扩展接口
     */
    Object callExpandMethod(String method, Object... args);
}
