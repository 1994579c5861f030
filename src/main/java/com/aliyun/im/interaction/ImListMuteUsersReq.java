/*
 * A request for the muted users of the group named by groupId.
 */
package com.aliyun.im.interaction;

/**
 * 查询禁言用户请求
 */
public final class ImListMuteUsersReq {
    public String groupId = "";
}
