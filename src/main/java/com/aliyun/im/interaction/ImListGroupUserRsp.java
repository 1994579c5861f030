/*
 * Holds one page of a group's user listing: the group id, a paging token, a more-pages flag and
 * the users. It offers getters and a toString that prints all four fields.
 */
package com.aliyun.im.interaction;

import java.util.ArrayList;

/**
 * 查询组的用户
 */
public final class ImListGroupUserRsp {
    public String groupId = "";
    /**
     * Starts at 0 and is stored as given; nothing here derives it from the user list.
     */
    public long nextPageToken = 0L;
    public boolean hasMore = false;
    /**
     * Has no default, so it stays null after the no-argument constructor. The getter returns this
     * same list object, not a copy.
     */
    public ArrayList<ImUser> userList;

    public ImListGroupUserRsp () {
    }

    public ImListGroupUserRsp (
            String groupId,
            long nextPageToken,
            boolean hasMore,
            ArrayList<ImUser> userList) {
        this.groupId = groupId;
        this.nextPageToken = nextPageToken;
        this.hasMore = hasMore;
        this.userList = userList;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean getHasMore() {
        return hasMore;
    }

    public long getNextPageToken() {
        return nextPageToken;
    }

    public ArrayList<ImUser> getUserList() {
        return userList;
    }

    @Override
    public String toString() {
        return "ImListGroupUserRsp{" +
                "groupId=" + groupId +
                ",nextPageToken=" + nextPageToken +
                ",hasMore=" + hasMore +
                ",userList=" + userList +
                "}";
    }
}
