/*
 * Payment outcome callback: success passes an int, failure passes a JSONObject.
 */
package com.bytedance.android.dy.sdk.api.series;

import org.json.JSONObject;

public interface AoSeriesPayResultCallback {
    void onPayFail(JSONObject jSONObject);

    void onPaySuccess(int i);
}
