/*
 * Request to change a group's metadata and admin list. It carries two force flags that default to
 * false, plus getters and a toString.
 */
package com.aliyun.im.interaction;

import java.util.ArrayList;

/**
 * 修改群信息请求
 */
public final class ImModifyGroupReq {
    public String groupId = "";
    public boolean forceUpdateGroupMeta = false;
    public String groupMeta = "";
    public boolean forceUpdateAdmins = false;
    /**
     * Defaults to an empty list, but either constructor replaces it with the reference passed in,
     * which may be null.
     */
    public ArrayList<String> admins = new ArrayList<>();

    public ImModifyGroupReq () {
    }

    /**
     * Leaves both force flags at false.
     */
    public ImModifyGroupReq (
            String groupId,
            String groupMeta,
            ArrayList<String> admins) {
        this.groupId = groupId;
        this.groupMeta = groupMeta;
        this.admins = admins;
    }

    public ImModifyGroupReq (
            String groupId,
            boolean forceUpdateGroupMeta,
            String groupMeta,
            boolean forceUpdateAdmins,
            ArrayList<String> admins) {
        // Sets the shared fields through the three-argument constructor first, then the two flags.
        // The two constructors differ only in those flags.
        this(groupId, groupMeta, admins);
        this.forceUpdateGroupMeta = forceUpdateGroupMeta;
        this.forceUpdateAdmins = forceUpdateAdmins;
    }

    public ArrayList<String> getAdmins() {
        return admins;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupMeta() {
        return groupMeta;
    }

    @Override
    public String toString() {
        // The printed form leaves out both force flags.
        return "ImModifyGroupReq{" +
                "groupId=" + groupId +
                ",groupMeta=" + groupMeta +
                ",admins=" + admins +
                "}";
    }
}
