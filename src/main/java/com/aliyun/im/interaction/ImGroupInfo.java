/*
 * Snapshot of a group's details: identity, meta, creation time, creator, admins, statistics and
 * mute status, plus a big-group flag. The other fields are public and can be set directly, but the
 * flag is private and only the full constructor sets it.
 */
package com.aliyun.im.interaction;

import java.util.ArrayList;

public final class ImGroupInfo {

    /**
     * 群Id
     * GetGroupInfo 的群Id;
     */
    public String groupId = "";

    /**
     * 群名
     * GetGroupInfo 的群信息;
     */
    public String groupName = "";

    /**
     * 群 Meta 信息
     */
    public String groupMeta = "";

    /**
     * 群创建时间
     * GetGroupInfo 的群信息;
     */
    public long createTime = 0;

    /**
     * 群创建者
     *  GetGroupInfo 的群信息;
     */
    public String creator = "";

    /**
     * 群管理员列表
     * GetGroupInfo 的群信息;
     */
    public ArrayList<String> admins;

    /**
     * 群统计信息
     * GetGroupInfo 的群信息;
     */
    public ImGroupStatistics statistics;

    /**
     * 群禁言信息
     * GetGroupInfo 的群信息;
     */
    public ImGroupMuteStatus muteStatus;

    /**
     * 是否是大流量群
     */
    private boolean mIsBigGroup = false;

    /**
     * Leaves admins, statistics and muteStatus null and the big-group flag false. The strings are
     * empty and createTime is 0.
     */
    public ImGroupInfo() {
    }

    /**
     * Stores the list and object references as given, without copying them, so the caller's later
     * changes to them show through.
     */
    public ImGroupInfo(String groupId, String groupName, String groupMeta, long createTime, String creator, ArrayList<String> admins, ImGroupStatistics statistics, ImGroupMuteStatus muteStatus, boolean isBigGroup) {
        this.groupId = groupId;
        this.groupName = groupName;
        this.groupMeta = groupMeta;
        this.createTime = createTime;
        this.creator = creator;
        this.admins = admins;
        this.statistics = statistics;
        this.muteStatus = muteStatus;
        this.mIsBigGroup = isBigGroup;
    }

    public ArrayList<String> getAdmins() {
        return admins;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getCreator() {
        return creator;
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

    public ImGroupMuteStatus getMuteStatus() {
        return muteStatus;
    }

    public ImGroupStatistics getStatistics() {
        return statistics;
    }

    /**
     * 群是否为大流量群
     * @return true: 大流量群
     *          false: 普通群
     */
    public boolean isBigGroup() {
        return mIsBigGroup;
    }

    /**
     * Prints statistics and muteStatus through their own toString. Null members print as "null".
     */
    @Override
    public String toString() {
        return "ImGroupInfo{" +
                "groupId=" + groupId +
                ",groupName=" + groupName +
                ",groupMeta=" + groupMeta +
                ",createTime=" + createTime +
                ",creator=" + creator +
                ",admins=" + admins +
                ",statistics=" + statistics +
                ",muteStatus=" + muteStatus +
                ",isBigGroup=" + mIsBigGroup +
                "}";
    }
}
