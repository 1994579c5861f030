/*
 * Reports the SDK initialization outcome: success, or failure with a message.
 */
package com.bytedance.android.openlive.broadcast.api;

public interface InitBroadcastListener {
    void onInitializeFail(String msg);
    void onInitializeSuccess();
}
