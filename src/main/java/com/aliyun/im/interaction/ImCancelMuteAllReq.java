/*
 * A request naming the group whose mute-all is lifted; groupId defaults to empty.
 */
package com.aliyun.im.interaction;

/**
 * 取消全员禁言请求
 */
public final class ImCancelMuteAllReq {
    public String groupId = "";
}
