/*
 * Group information delivered with an info-change notification: the group id, the meta and the
 * admin list.
 */
package com.aliyun.im.interaction;

import java.util.ArrayList;

public final class ImGroupInfoStatus {

    /**
     * 群Id
     */
    public String groupId = "";

    /**
     * 群 Meta 信息
     */
    public String groupMeta = "";

    /**
     * Null until set by the three-argument constructor or directly. Unlike the strings, it has no
     * empty default.
     */
    public ArrayList<String> adminList;

    public ImGroupInfoStatus() {
    }

    public ImGroupInfoStatus(String groupId, String groupMeta, ArrayList<String> adminList) {
        this.groupId = groupId;
        this.groupMeta = groupMeta;
        this.adminList = adminList;
    }

    public ArrayList<String> getAdminList() {
        return adminList;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupMeta() {
        return groupMeta;
    }

    @Override
    public String toString() {
        return "ImGroupInfoStatus{" +
                "groupId=" + groupId +
                ",groupMeta=" + groupMeta +
                ",adminList=" + adminList +
                "}";
    }
}
