/*
 * A request to leave the group named by groupId, which is empty by default.
 */
package com.aliyun.im.interaction;

/**
 * 离开群组请求
 */
public final class ImLeaveGroupReq {
    public String groupId = "";
}
