/*
 * One entry in a batch live status request, pairing an open id with its imprId and the living flag
 * known when sending.
 */
package com.bytedance.android.dy.sdk.api.live;

public class EEDetectLiveStatusRequestItem {
    public String openId;
    public String imprId;
    // 请求时 是否是正在直播
    public boolean isLiving;

    private EEDetectLiveStatusRequestItem() {
    }

    public EEDetectLiveStatusRequestItem(String openId, String imprId, boolean isLiving) {
        this.openId = openId;
        this.imprId = imprId;
        this.isLiving = isLiving;
    }
}
