/*
 * Adapts the host's IAuthCallback to the SDK's AoRequestAuthCallback, checking the host token
 * before converting it into an AoAuthToken.
 */
package com.bytedance.android.dy.sdk.internal.awemeopen;

import com.bytedance.android.dy.sdk.api.auth.AuthToken;
import com.bytedance.android.dy.sdk.api.auth.IAuthCallback;
import com.bytedance.android.dy.sdk.api.login.AoAuthToken;
import com.bytedance.android.dy.sdk.api.login.AoRequestAuthCallback;

class HostAuthCallback implements IAuthCallback {

    final HostAuthInjection injection;
    final AoRequestAuthCallback callback;

    HostAuthCallback(HostAuthInjection injection,AoRequestAuthCallback callback){
        this.injection = injection;
        this.callback=callback;
    }

    @Override
    public void onAuthFail(String msg) {
        // A default message is substituted, so the SDK callback never sees null.
        if (msg == null) {
            msg = "Host auth failed.";
        }
        callback.onAuthFail(msg);
    }

    @Override
    public void onAuthSuccess(AuthToken result) {
        // A missing token, or one with an empty access token or open id, is reported as a failure.
        // A good token is converted with null as its third value.
        if (result == null || result.accessToken.isEmpty() || result.openId.isEmpty()) {
            callback.onAuthFail("Host returned a invalid token.");
        } else {
            callback.onAuthSuccess(new AoAuthToken(result.accessToken,result.openId,null));
        }
    }

}
