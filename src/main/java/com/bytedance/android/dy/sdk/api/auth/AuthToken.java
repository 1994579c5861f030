/*
 * A mutable pair of an access token string and an open id.
 */
package com.bytedance.android.dy.sdk.api.auth;

public class AuthToken {

    public String accessToken;
    public String openId;

    public AuthToken(String accessToken, String openId) {
        this.accessToken = accessToken;
        this.openId = openId;
    }
}
