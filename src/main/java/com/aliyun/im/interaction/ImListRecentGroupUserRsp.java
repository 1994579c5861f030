/*
 * Holds the recent-sender listing for one group: the group id, a total count and the users, with
 * getters and a toString.
 */
package com.aliyun.im.interaction;

import java.util.ArrayList;

/**
 * 查询最近发消息用户列表
 */
public final class ImListRecentGroupUserRsp {
    public String groupId = "";
    /**
     * Set independently of userList, so nothing here makes it equal userList.size().
     */
    public int total = 0;
    /**
     * Has no default and stays null after the no-argument constructor.
     */
    public ArrayList<ImUser> userList;

    public ImListRecentGroupUserRsp () {
    }

    public ImListRecentGroupUserRsp (
            String groupId,
            int total,
            ArrayList<ImUser> userList) {
        this.groupId = groupId;
        this.total = total;
        this.userList = userList;
    }

    public String getGroupId() {
        return groupId;
    }

    public int getTotal() {
        return total;
    }

    public ArrayList<ImUser> getUserList() {
        return userList;
    }

    @Override
    public String toString() {
        return "ImListRecentGroupUserRsp{" +
                "groupId=" + groupId +
                ",total=" + total +
                ",userList=" + userList +
                "}";
    }
}
