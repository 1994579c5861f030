/*
 * A completion callback that hands a typed result to onSuccess, or an Error to onFailure.
 */
package com.aliyun.im.interaction;

/**
 * 带返回值的结果回调
 */
public interface ImSdkValueCallback<T> {
    void onSuccess(T value);

    void onFailure(com.aliyun.im.common.Error error);
}
