/*
 * Pairs an open id with the live room id reported for it.
 */
package com.bytedance.android.dy.sdk.api.live;

public class EELiveStatus {

    public String openId;
    public Long roomId;

    private EELiveStatus() {
    }

    public EELiveStatus(String openId, Long roomId) {
        this.openId = openId;
        this.roomId = roomId;
    }
}
