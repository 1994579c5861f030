/*
 * Entry points for live streaming features: entering a room by id, checking live status in batches
 * or from a periodically refreshed cache, reporting events, and building preview and follow-list
 * views.
 */
package com.bytedance.android.dy.sdk.api.live;

import android.content.Context;
import android.os.Bundle;

import java.util.List;
import java.util.Map;

public interface AoLiveInjection {
    // 进入直播间
    void enterLiveRoom(Context context, Long roomId, Bundle requestParams);

    // 批量拉取直播间状态
    void detectLiveStatusAsync(List<EEDetectLiveStatusRequestItem> list, EEDetectLiveStatusCallback callback);

    // 获取轮播直播间状态
    EELiveStatus getLiveStatusCache(String openId);

    // 设置轮播周期 单位/毫秒
    void setLiveStatusCachePeriod(Long carouseInterval);

    // 直播埋点上报
    void sendLiveEvent(String eventName, Map<String, String> eventParams);



    // 直播间预览
    EELivePreviewCoverView makePreviewCoverView(Context context, Bundle requestParams);

    // 直播间列表
    EELiveFollowListView makeFollowListView(Context context, Bundle requestParams);

    // 判断当前机型，滑动场景是否支持直播状态监测
    boolean isLiveSupport();
}
