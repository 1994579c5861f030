/*
 * Authentication parameters held as public mutable fields with non-null defaults. The getters and
 * toString only read them.
 */
package com.aliyun.im.interaction;

public final class ImAuth {

    /**
     * 随机数
     **/
    public String nonce = "";

    /**
     * 时间戳
     **/
    public long timestamp = 0;

    /**
     * 用户角色名称
     **/
    public String role = "";

    /**
     * 鉴权 token
     **/
    public String token = "";

    /**
     * Leaves the defaults in place, which are empty strings and a zero timestamp, so callers set
     * each field afterwards.
     */
    public ImAuth() {
    }

    /**
     * Stores the arguments as given, so null arguments replace the empty-string defaults.
     */
    public ImAuth(String nonce, long timestamp, String role, String token) {
        this.nonce = nonce;
        this.timestamp = timestamp;
        this.role = role;
        this.token = token;
    }

    public String getNonce() {
        return nonce;
    }

    public String getRole() {
        return role;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "ImAuth{" +
                "nonce=" + nonce +
                ",timestamp=" + timestamp +
                ",role=" + role +
                ",token=" + token +
                "}";
    }
}
