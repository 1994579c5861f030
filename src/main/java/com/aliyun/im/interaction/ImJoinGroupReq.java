/*
 * A request to join the group named by groupId, which is empty by default.
 */
package com.aliyun.im.interaction;

/**
 * 加入群组请求
 */
public final class ImJoinGroupReq {
    public String groupId = "";
}
