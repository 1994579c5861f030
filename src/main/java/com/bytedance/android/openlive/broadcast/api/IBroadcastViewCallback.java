/*
 * Callback for the view returned by IBroadcastApi.createBroadcastView. It carries close, hide and
 * more clicks, end events, and the results of starting, continuing or turning off a live session.
 */
package com.bytedance.android.openlive.broadcast.api;

import android.content.Context;

import com.bytedance.android.openlive.broadcast.api.model.ResumeLiveResp;
import com.bytedance.android.openlive.broadcast.api.model.StartLiveResp;

public interface IBroadcastViewCallback {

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
     * 直播主动结束回调
     */
    void onEvent(int code);

    void onResult(StartLiveResp startLiveResp);

    void onContinueResult(ResumeLiveResp resumeLiveResp);

    void onTurnOffResult(Boolean isSuccess);
}
