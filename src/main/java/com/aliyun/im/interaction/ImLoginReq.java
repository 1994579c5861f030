/*
 * A login request: user starts as a fresh ImUser, and userAuth starts as null.
 */
package com.aliyun.im.interaction;

/**
 * 登录请求
 */
public final class ImLoginReq {
    public ImUser user = new ImUser();
    public ImAuth userAuth;
}
