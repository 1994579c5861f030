/*
 * Callback that reports authorization success, or failure with an error code and message.
 */
package com.bytedance.android.openlive.broadcast.api;

public interface AccountAuthCallback {
    /**
     * 授权成功
     */
    void onSuccess();

    /**
     * 授权失败
     */
    void onFailed(int errorCode, String errorMsg);
}
