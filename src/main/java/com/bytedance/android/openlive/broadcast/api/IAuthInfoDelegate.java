/*
 * Lets the host app supply a short-lived Token. Both getAuthInfo and updateAuthInfo deliver their
 * outcome through IAuthCallback as success or failure.
 */
package com.bytedance.android.openlive.broadcast.api;

import com.bytedance.android.openlive.broadcast.api.model.Token;

/**
 * 获取授权认证信息的接口
 */
public interface IAuthInfoDelegate {
    void getAuthInfo(IAuthCallback callback);

    void updateAuthInfo(IAuthCallback callback);

    /**
     * 开发者通过该接口提供当前用户的身份认证信息：短效Token
     */
    public interface IAuthCallback {
        void onSuccess(Token token);

        void onFailed(int errorCode, String errorMsg);
    }
}
