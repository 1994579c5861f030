/*
 * Delivers either a JSON parameter object on success or a failure message.
 */
package com.bytedance.android.dy.sdk.api.feed;

import org.json.JSONObject;

public interface IGetMassTokenCallback {
    void onSuccess(JSONObject params);
    void onFail(String message);
}
