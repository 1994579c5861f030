/*
 * Holds a user id and an extension string, both empty by default; the two-argument constructor
 * stores its arguments as given, null included.
 */
package com.aliyun.im.interaction;

/**
 * 华映平台定义的用户概念
 */
public final class ImUser {
    
    public String userId = "";
    public String userExtension = "";

    public ImUser() {
    }

    public ImUser(String uid, String extension) {
        userId = uid;
        userExtension = extension;
    }

    public String getUserExtension() {
        return userExtension;
    }

    public String getUserId() {
        return userId;
    }

    @Override
    public String toString() {
        return "ImUser{userId=" + userId + ",userExtension=" + userExtension + "}";
    }
}
