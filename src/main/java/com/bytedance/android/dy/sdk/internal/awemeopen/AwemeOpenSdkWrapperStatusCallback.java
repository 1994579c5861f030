/*
 * Receives the asynchronous result of a room-status check as a JSON array and translates it for
 * the caller's EEDetectLiveStatusCallback. Each element is converted by the wrapper's
 * toLiveStatus, reached through the live injection that created this callback, and failures at any
 * stage end in an onFail call.
 */
package com.bytedance.android.dy.sdk.internal.awemeopen;

import com.bytedance.android.dy.sdk.api.live.EEDetectLiveStatusCallback;
import com.bytedance.android.dy.sdk.api.live.EELiveStatus;
import com.bytedance.android.live.base.api.callback.CommonCallback;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class AwemeOpenSdkWrapperStatusCallback implements CommonCallback<JSONArray, String> {

  final EEDetectLiveStatusCallback callback;
  final AwemeOpenSdkWrapperLiveInjection liveInjection;

  AwemeOpenSdkWrapperStatusCallback(AwemeOpenSdkWrapperLiveInjection liveInjection,
      EEDetectLiveStatusCallback callback) {
    this.liveInjection = liveInjection;
    this.callback = callback;
  }

  @Override
  public void onFail(String msg) {
    // A null message is replaced by a fixed text, so the caller never receives null.
    if (msg == null) {
      msg = "回调失败但是msg为null";
    }
    callback.onFail(msg);
  }

  @Override
  public void onSuccess(JSONArray result) {
    if (result == null) {
      // A null result counts as failure, while an empty array succeeds with an empty list.
      callback.onFail("回调结果为null");
    } else {
      List<EELiveStatus> list = new ArrayList<>();
      try {
        // Statuses keep the array's order. If an element is not a JSON object or fails conversion,
        // the loop stops, the partial list is dropped and the exception text goes to onFail. Since
        // callback.onSuccess sits inside the try, an exception from the caller's own success
        // handler also becomes an onFail call.
        for (int i = 0; i < result.length(); i++) {
          JSONObject jsonObject = result.getJSONObject(i);
          EELiveStatus status = liveInjection.wrapper.toLiveStatus(jsonObject);
          list.add(status);
        }
        callback.onSuccess(list);
      } catch (Exception e) {
        e.printStackTrace();
        callback.onFail(e.toString());
      }
    }
  }
}
