/*
 * Single-method callback that delivers the StartLiveResp of a broadcast start.
 */
package com.bytedance.android.openlive.broadcast.api;

import com.bytedance.android.openlive.broadcast.api.model.StartLiveResp;

public interface OnBroadcastCallback {
    void onResult(StartLiveResp startLiveResp);
}
