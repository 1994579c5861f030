/*
 * Pairs a group id with its recent messages, with getters and a toString over both fields.
 */
package com.aliyun.im.interaction;

import java.util.ArrayList;

/**
 * 查询最近聊天消息
 */
public final class ImListRecentMessageRsp {
    public String groupId = "";
    /**
     * Has no default, so it is null after the no-argument constructor. The getter returns the
     * stored reference itself.
     */
    public ArrayList<ImMessage> messageList;

    public ImListRecentMessageRsp () {
    }

    public ImListRecentMessageRsp (
            String groupId,
            ArrayList<ImMessage> messageList) {
        this.groupId = groupId;
        this.messageList = messageList;
    }

    public String getGroupId() {
        return groupId;
    }

    public ArrayList<ImMessage> getMessageList() {
        return messageList;
    }

    @Override
    public String toString() {
        return "ImListRecentMessageRsp{" +
                "groupId=" + groupId +
                ",messageList=" + messageList +
                "}";
    }
}
