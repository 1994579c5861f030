/*
 * Static helpers that deliver a success or failure to an SDK callback through MainThreadPoster, so
 * the callback is invoked from a posted task rather than from the caller's stack.
 */
package com.aliyun.im.internal;

import com.aliyun.im.common.Error;
import com.aliyun.im.interaction.ImSdkCallback;
import com.aliyun.im.interaction.ImSdkValueCallback;

public class CallbackPoster {
    /**
     * The null check runs inside the posted task, so a task is queued even when callback is null.
     * postFailure behaves the same way.
     */
    public static void postSuccess(final ImSdkCallback callback) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    public static void postFailure(final ImSdkCallback callback, final Error error) {
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailure(error);
                }
            }
        });
    }

    /**
     * Unlike postFailure, this checks before posting and also drops the call when error is null,
     * so nothing is queued in either case.
     */
    public static <T> void postValueFailure(final ImSdkValueCallback<T> callback, final Error error) {
        if (callback == null || error == null)
            return;
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(error);
            }
        });
    }

    public static <T> void postValueSuccess(final ImSdkValueCallback<T> callback, final T value) {
        if (callback == null)
            return;
        MainThreadPoster.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(value);
            }
        });
    }

}
