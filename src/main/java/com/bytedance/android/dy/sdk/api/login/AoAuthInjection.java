/*
 * Host login hooks that request authorization, read the current token and mark a token as invalid.
 */
package com.bytedance.android.dy.sdk.api.login;

import android.app.Activity;

public interface AoAuthInjection {
    // 请求授权登录
    void requestAuth(Activity activity, Boolean useInternalAuth, AoRequestAuthCallback callback);

    // 获取当前授权状态
    AoAuthToken getHostAccessToken();

    //该AoAuthToken是失效的
    void revokeToken(AoAuthToken accessToken);
}
