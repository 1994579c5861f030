/*
 * A request to mute the whole group named by groupId.
 */
package com.aliyun.im.interaction;

/**
 * 全员禁言请求
 */
public final class ImMuteAllReq {
    public String groupId = "";
}
