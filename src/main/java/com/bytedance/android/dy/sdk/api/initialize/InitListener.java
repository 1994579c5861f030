/*
 * Reports whether initialization succeeded, with an integer error code on failure.
 */
package com.bytedance.android.dy.sdk.api.initialize;

public interface InitListener {
    /**
     * 初始化错误回调
     */
    void onInitFail(int error);

    /**
     * 初始化成功回调
     */
    void onInitSuccess();
}
