/*
 * Exposes the host app's IAuthInjection as the SDK's AoAuthInjection. Token queries read the host
 * token, and auth requests send the host's result back through HostAuthCallback.
 */
package com.bytedance.android.dy.sdk.internal.awemeopen;

import android.app.Activity;

import com.bytedance.android.dy.sdk.api.auth.IAuthInjection;
import com.bytedance.android.dy.sdk.api.login.AoAuthInjection;
import com.bytedance.android.dy.sdk.api.login.AoAuthToken;
import com.bytedance.android.dy.sdk.api.login.AoRequestAuthCallback;

public class HostAuthInjection implements AoAuthInjection {
    public HostAuthInjection(IAuthInjection authInjection) {
        this.authInjection = authInjection;
    }

    public IAuthInjection authInjection;

    @Override
    public AoAuthToken getHostAccessToken() {
        // Returns null unless the host token exists and has both a non-empty access token and a
        // non-empty open id; getToken is called again for each check.
        if (authInjection.getToken() != null && !authInjection.getToken().accessToken.isEmpty() && !authInjection.getToken().openId.isEmpty()) {
            return new AoAuthToken(authInjection.getToken().accessToken,authInjection.getToken().openId,null);
        } else {
            return null;
        }

    }

    @Override
    public void requestAuth(Activity activity, Boolean byFloatWindow, AoRequestAuthCallback callback) {
        // byFloatWindow is not passed on; the host receives only the activity and an adapted
        // callback.
        authInjection.requestAuth(activity, new HostAuthCallback(this,callback));
    }


    @Override
    public void revokeToken(AoAuthToken token) {

    }
}
