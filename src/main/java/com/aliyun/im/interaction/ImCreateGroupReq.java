/*
 * Group creation request holding the id, name and meta as public strings that default to empty.
 */
package com.aliyun.im.interaction;

public final class ImCreateGroupReq {
    public String groupId = "";

    /**
     * 群组名
     */
    public String groupName = "";

    /**
     * 群 Meta 信息
     */
    public String groupMeta = "";

    public ImCreateGroupReq() {
    }

    /**
     * Assigns the three values as given. Null arguments replace the empty defaults and appear as
     * "null" in toString.
     */
    public ImCreateGroupReq(String groupId, String groupName, String groupMeta) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupMeta = groupMeta;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupMeta() {
        return groupMeta;
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public String toString() {
        return "ImCreateGroupReq{" +
                "groupId=" + groupId +
                ",groupName=" + groupName +
                ",groupMeta=" + groupMeta +
                "}";
    }
}
