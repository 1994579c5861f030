/*
 * The outcome of an auth request: a token on success, or a message on failure.
 */
package com.bytedance.android.dy.sdk.api.auth;

public interface IAuthCallback {
    void onAuthSuccess(AuthToken token);

    void onAuthFail(String msg);
}
