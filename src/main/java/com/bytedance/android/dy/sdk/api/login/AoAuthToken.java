/*
 * Authorization result holding the access token, open id and auth channel, all filled through the
 * public constructor.
 */
package com.bytedance.android.dy.sdk.api.login;

public class AoAuthToken {

    public String accessToken;
    public String openId;
    public String authChannel;

    private AoAuthToken() {
    }

    public AoAuthToken(String accessToken, String openId, String authChannel) {
        this.accessToken = accessToken;
        this.openId = openId;
        this.authChannel = authChannel;
    }
}
