package com.valdenor.android.greenscreen.push.listener;

import com.valdenor.android.greenscreen.push.model.PushStatus;

/** Push status and errors of the live pusher. */
public interface PushListener {
    void onError(String errMsg);

    void onPushStatusUpdate(PushStatus status, String msg);
}
