/*
 * Declares the anchor-side authorization contract: checking state, logging in from an Activity,
 * refreshing or reading the Token, and logging out. USER_UNAUTHORIZED is the error code for an
 * unauthorized user or an invalid token.
 */
package com.bytedance.android.openlive.broadcast.api;

import android.app.Activity;

import com.bytedance.android.openlive.broadcast.api.model.AccountInfoResp;
import com.bytedance.android.openlive.broadcast.api.model.Token;

/**
 * 授权接口
 */
public interface IBroadcastAuth {
    // 用户未授权 或者 Token无效
    int USER_UNAUTHORIZED = 4019002;

    /**
     * 是否已经授权
     */
    boolean isAuthorized();

    /**
     * Shortest login overload. It takes no refresh, orientation or alert flags.
     */
    void login(Activity activity, AccountAuthCallback callback);

    /**
     * 开启授权认证
     */
    void login(Activity activity, boolean refreshToken, boolean portrait, AccountAuthCallback callback);

    void login(Activity activity, boolean refreshToken, boolean portrait, boolean showAlert, AccountAuthCallback callback);
    /**
     * 刷新 token
     */
    void refreshToken(AccountAuthCallback callback);

    /**
     * 主播端退出登录
     */
    void quitLogin();

    /**
     * 获取 api token info
     */
    Token getAccessToken();

    AccountInfoResp getAccountInfo();
}
