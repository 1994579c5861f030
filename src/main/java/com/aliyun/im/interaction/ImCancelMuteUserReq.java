/*
 * Request naming a group and the users whose mute is lifted in it.
 */
package com.aliyun.im.interaction;

import java.util.ArrayList;

public final class ImCancelMuteUserReq {

    /**
     * 群Id
     * CancelMuteUser 的取消禁言的群Id;
     */
    public String groupId = "";

    /**
     * 取消禁言的用户id;
     */
    public ArrayList<String> userList = new ArrayList<String>();

    public ImCancelMuteUserReq() {
    }

    public ImCancelMuteUserReq(String groupId, ArrayList<String> userList) {
        this.groupId = groupId;
        // Stores the caller's list itself rather than a copy, so later changes to that list appear
        // in this request. The no-argument constructor instead starts with an empty list.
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
        return "ImCancelMuteUserReq{" +
                "groupId=" + groupId +
                ",userList=" + userList +
                "}";
    }
}
