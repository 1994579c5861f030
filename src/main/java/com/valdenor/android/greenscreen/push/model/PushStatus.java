package com.valdenor.android.greenscreen.push.model;

/** States of the live push connection reported to PushListener.onPushStatusUpdate. */
public enum PushStatus {
    Connecting,
    ConnectSuccess,
    Reconnecting,
    Disconnected
}
