/*
 * Returns a batch live status check as a status list, or as an error message on failure.
 */
package com.bytedance.android.dy.sdk.api.live;

import java.util.List;

public interface EEDetectLiveStatusCallback {
    void onSuccess(List<EELiveStatus> list);
    void onFail(String s);
}
