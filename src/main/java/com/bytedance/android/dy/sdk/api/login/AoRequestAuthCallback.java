/*
 * Returns the outcome of an auth request: a token on success, an error message on failure.
 */
package com.bytedance.android.dy.sdk.api.login;

public interface AoRequestAuthCallback {
    void onAuthSuccess(AoAuthToken authToken);
    void onAuthFail(String errorMsg);
}
