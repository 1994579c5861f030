package com.bytedance.android.dy.sdk.internal.awemeopen;

import com.bytedance.android.live.base.api.callback.Callback;

// Forwards results of the live SDK callback to the SDK-facing callback.
class LiveStatusCallbackAdapter implements Callback<Integer> {

    final com.bytedance.android.dy.sdk.api.live.Callback listener;

    LiveStatusCallbackAdapter(com.bytedance.android.dy.sdk.api.live.Callback listener) {
        this.listener = listener;
    }

    @Override
    public void invoke(Integer value) {
        listener.invoke(value);
    }
}
