/*
 * Supplies the current token, and starts an auth flow from an Activity that reports back through
 * IAuthCallback.
 */
package com.bytedance.android.dy.sdk.api.auth;

import android.app.Activity;

public interface IAuthInjection {
    AuthToken getToken();

    void requestAuth(Activity activity, IAuthCallback callback);
}
