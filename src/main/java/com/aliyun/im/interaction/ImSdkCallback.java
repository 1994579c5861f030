/*
 * A completion callback with no result: onSuccess, or onFailure with an Error.
 */
package com.aliyun.im.interaction;

/**
 * 无返回值的结果回调
 */
public interface ImSdkCallback {
    void onSuccess();

    void onFailure(com.aliyun.im.common.Error error);
}
