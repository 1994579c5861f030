/*
 * Holds a message listing reply: the group id, a paging token, a more-pages flag and the messages.
 * It offers getters and a toString that prints each field.
 */
package com.aliyun.im.interaction;

import java.util.ArrayList;

/**
 * 根据messageId 列表查询消息内容
 */
public final class ImListMessageRsp {
    public String groupId = "";
    /**
     * Defaults to 0 and hasMore to false. The four-argument constructor overwrites both with
     * whatever the caller passes.
     */
    public long nextPageToken = 0L;
    public boolean hasMore = false;
    /**
     * Has no default, so it stays null after the no-argument constructor. The getter returns the
     * same list reference it holds.
     */
    public ArrayList<ImMessage> messageList;

    public ImListMessageRsp () {
    }

    public ImListMessageRsp (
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
        return "ImListMessageRsp{" +
                "groupId=" + groupId +
                ",nextPageToken=" + nextPageToken +
                ",hasMore=" + hasMore +
                ",messageList=" + messageList +
                "}";
    }
}
