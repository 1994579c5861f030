/*
 * Holds one page of a group's message history: the group id, a paging token, a more-pages flag and
 * the messages. It offers getters and a toString over all four fields.
 */
package com.aliyun.im.interaction;

import java.util.ArrayList;

/**
 * 查询群历史消息返回
 */
public final class ImListHistoryMessageRsp {
    public String groupId = "";
    /**
     * Starts at 0 and is carried unchanged; nothing in this class derives it from messageList.
     */
    public long nextPageToken = 0L;
    public boolean hasMore = false;
    /**
     * Has no default and stays null after the no-argument constructor. The getter hands back the
     * stored list itself, so changes made through it are visible here.
     */
    public ArrayList<ImMessage> messageList;

    public ImListHistoryMessageRsp () {
    }

    public ImListHistoryMessageRsp (
            String groupId,
            long nextPageToken,
            boolean hasMore,
            ArrayList<ImMessage> messageList) {
        this.groupId = groupId;
        this.nextPageToken = nextPageToken;
        this.hasMore = hasMore;
        this.messageList = messageList;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public ArrayList<ImMessage> getMessageList() {
        return messageList;
    }

    public long getNextPageToken() {
        return nextPageToken;
    }

    @Override
    public String toString() {
        return "ImListHistoryMessageRsp{" +
                "groupId=" + groupId +
                ",nextPageToken=" + nextPageToken +
                ",hasMore=" + hasMore +
                ",messageList=" + messageList +
                "}";
    }
}
