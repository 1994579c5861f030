/*
 * Receives results from the dialog-based start flow. These are close, cancel, error and event
 * notifications, and a canAttach answer that decides whether the room is entered. It also receives
 * the response from creating or continuing a live session.
 */
package com.bytedance.android.openlive.broadcast.api;

import android.app.Activity;

import com.bytedance.android.openlive.broadcast.api.model.ResumeLiveResp;
import com.bytedance.android.openlive.broadcast.api.model.StartLiveResp;

/**
 * 直播入口回调接口
 */
public interface IBroadcastDialogCallback {
    /**
     * 关闭开播Dialog回调
     */
    void onClose();

    /**
     * 单设备开播一键登录验证失败
     */
    void onError(int errorCode, String errorMessage);

    /**
     * 开播Dialog事件
     */
    void onEvent(int eventCode);

    /**
     * 开播Dialog取消回调
     */
    void onCancel();

    /**
     * 是否同意进入直播间
     *
     * @return true 进入直播间
     */
    boolean canAttach(Activity activity);

    /**
     * Create and continue results arrive through separate methods, each with its own response
     * type.
     */
    void onCreateResult(StartLiveResp startLiveResp);
    void onContinueResult(ResumeLiveResp resumeLiveResp);
}
