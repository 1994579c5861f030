package com.aliyun.im.interaction;

/**
 * token过期时交给应用的回调
 */
public interface ImTokenCallback {
}
