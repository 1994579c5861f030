/*
 * Room-page callback taken by IBroadcastApi.startBroadcastPage. It has the same lifecycle hooks
 * and clicks as IBroadcastPageCallback. Instead of a push URL, it adds results for starting,
 * continuing and turning off a live session.
 */
package com.bytedance.android.openlive.broadcast.api;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.bytedance.android.openlive.broadcast.api.model.ResumeLiveResp;
import com.bytedance.android.openlive.broadcast.api.model.StartLiveResp;

/**
 * 页面模式回调
 */
public interface IBroadcastRoomCallback {
    void onAttach();
    void onStart();
    void onActivityCreated(Bundle savedInstanceState);
    void onCreate();
    View onCreatePushView();
    void onResume();
    void onStop();
    void onDestroyView();
    void onDetach();

    /**
     * 直播间内未被自定义的 Icon 被点击的回调
     */
    void onMoreClick(Context context);

    /**
     * 直播页点击隐藏按钮的回调
     */
    void onHideClick();

    /**
     * 直播页点击关闭按钮的回调
     */
    void onCloseClick();

    void onResult(StartLiveResp startLiveResp);
    void onContinueResult(ResumeLiveResp resumeLiveResp);
    /**
     * Takes a boxed Boolean, which, unlike boolean, may be null.
     */
    void onTurnOffResult(Boolean isSuccess);
}
