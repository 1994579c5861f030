/*
 * Request naming a group and the user ids to mute in it.
 */
package com.aliyun.im.interaction;

import java.util.ArrayList;

/**
 * 群主禁言成员请求
 */
public final class ImMuteUserReq {
    public String groupId = "";
    /**
     * Empty by default. The two-argument constructor stores the caller's list itself, so later
     * changes to that list show through.
     */
    public ArrayList<String> userList = new ArrayList<>();

    public ImMuteUserReq () {
    }

    public ImMuteUserReq (
            String groupId,
            ArrayList<String> userList) {
        this.groupId = groupId;
        this.userList = userList;
    }

    public String getGroupId() {
        return groupId;
    }

    public ArrayList<String> getUserList() {
        return userList;
    }

    @Override
    public String toString() {
        return "ImMuteUserReq{" +
                "groupId=" + groupId +
                ",userList=" + userList +
                "}";
    }
}
