/*
 * Bridges the public live-injection interface to the live service held by AwemeOpenSdkWrapper.
 * Simple calls go straight to the service. Status detection, cache lookups, event logging and
 * cache-period setup go through callExpandMethod with a string method name, so their arguments are
 * passed as a JSON array, a map or plain values. JSONObject results become EELiveStatus through
 * wrapper.toLiveStatus, here and in the AwemeOpenSdkWrapperStatusCallback created for asynchronous
 * results. Failures of expand calls are printed and dropped, or reported through the caller's
 * callback.
 */
package com.bytedance.android.dy.sdk.internal.awemeopen;

import android.content.Context;
import android.os.Bundle;

import com.bytedance.android.dy.sdk.api.live.AoLiveInjection;
import com.bytedance.android.dy.sdk.api.live.EEDetectLiveStatusCallback;
import com.bytedance.android.dy.sdk.api.live.EEDetectLiveStatusRequestItem;
import com.bytedance.android.dy.sdk.api.live.EELiveFollowListView;
import com.bytedance.android.dy.sdk.api.live.EELivePreviewCoverView;
import com.bytedance.android.dy.sdk.api.live.EELiveStatus;
import com.bytedance.android.live.base.api.IBaseHorizontalLiveListView;
import com.bytedance.android.live.base.api.ILiveOuterPreviewCoverView;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class AwemeOpenSdkWrapperLiveInjection implements AoLiveInjection {

  final AwemeOpenSdkWrapper wrapper;

  AwemeOpenSdkWrapperLiveInjection(AwemeOpenSdkWrapper wrapper) {
    this.wrapper = wrapper;
  }

  @Override
  public void detectLiveStatusAsync(
      List<EEDetectLiveStatusRequestItem> items, EEDetectLiveStatusCallback callback) {
    // Each request item becomes one JSON object in this array, in input order; an empty list sends
    // an empty array.
    JSONArray roomItems = new JSONArray();
    for (EEDetectLiveStatusRequestItem item : items) {
      JSONObject o = new JSONObject();
      try {
        o.put("open_user_id", item.openId);
        // The scene value 3 is fixed here, and the same constant goes to the cache lookup and
        // cache-period calls below.
        o.put("distribution_scene", 3L);
        o.put("relative_log_id", item.imprId);
        o.put("is_living", item.isLiving ? 1 : 0);
      } catch (JSONException e) {
        e.printStackTrace();
      }
      roomItems.put(o);
    }
    try {
      // The result arrives later through AwemeOpenSdkWrapperStatusCallback, which converts the
      // returned JSON array into statuses.
      wrapper.liveService.callExpandMethod(
          "asyncCheckRoomAlive",
          roomItems,
          new AwemeOpenSdkWrapperStatusCallback(this, callback));
    } catch (Throwable t) {
      t.printStackTrace();
      callback.onFail(t.toString());
    }
  }

  @Override
  public void enterLiveRoom(Context context, Long roomId, Bundle extraParams) {
    wrapper.liveService.enterLiveRoom(context, roomId, extraParams);
  }

  @Override
  public EELiveStatus getLiveStatusCache(String openId) {
    Object result = null;
    // Null comes back when the call throws or returns null, when it returns something other than a
    // JSONObject, or when the conversion fails; no exception reaches the caller.
    try {
      result = wrapper.liveService.callExpandMethod("getRoomStatusFromCache", 3L, openId);
    } catch (Throwable throwable) {
      throwable.printStackTrace();
    }
    if (result != null && result instanceof JSONObject) {
      try {
        return wrapper.toLiveStatus((JSONObject) result);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return null;
  }

  @Override
  public boolean isLiveSupport() {
    // Live support is judged only by whether the wrapper holds a live service.
    return wrapper.liveService != null;
  }

  @Override
  public EELiveFollowListView makeFollowListView(Context context, Bundle extraParams) {
    // The third argument is null. Whatever list comes back, even null, is wrapped, and the adapter
    // copes with a null list.
    IBaseHorizontalLiveListView followListView =
        wrapper.liveService.makeFollowListView(context, extraParams, null);
    return new AwemeOpenSdkWrapperFollowListView(this, followListView);
  }

  @Override
  public EELivePreviewCoverView makePreviewCoverView(Context context, Bundle extraParams) {
    ILiveOuterPreviewCoverView previewCoverView =
        wrapper.liveService.makePreviewCoverView(context, extraParams);
    return new AwemeOpenSdkWrapperPreviewCoverView(this, previewCoverView);
  }

  @Override
  public void sendLiveEvent(String eventName, Map<String, String> params) {
    try {
      // Event logging is best effort: failures are printed and dropped.
      wrapper.liveService.callExpandMethod("sendLiveAppLog", eventName, params);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }

  @Override
  public void setLiveStatusCachePeriod(Long millis) {
    try {
      // millis is passed through unchanged, together with the same scene value 3.
      wrapper.liveService.callExpandMethod("setRoomStatusCachePeriod", 3L, millis);
    } catch (Throwable t) {
      t.printStackTrace();
    }
  }
}
