/*
 * Hook called when a broadcast starts. The host replies through IInterceptResult with a flag and
 * tip text.
 */
package com.bytedance.android.openlive.broadcast.api;

public interface IBroadcastIntercept {
    interface IInterceptResult {
        void onInterceptResult(boolean shouldToDY, String tips);
    }

    void onStartBroadcast(IInterceptResult interceptResult);
}
