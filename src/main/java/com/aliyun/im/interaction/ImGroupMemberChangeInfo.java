/*
 * An immutable record of one membership change in a group: the group id, the member count, a pv
 * value, and the lists of users who joined and who left. The lists are stored exactly as passed
 * in, not copied. So getJoinUsers and getLeaveUsers return the same ArrayList objects the
 * constructor received.
 */
package com.aliyun.im.interaction;

import java.util.ArrayList;

/**
 * 群成员变化
 */
public final class ImGroupMemberChangeInfo {
    private final String groupId;
    private final long memberCount;
    private final int pv;
    private final ArrayList<ImUser> joinUsers;
    private final ArrayList<ImUser> leaveUsers;

    public ImGroupMemberChangeInfo(String groupId, long memberCount, int pv, ArrayList<ImUser> joinUsers, ArrayList<ImUser> leaveUsers) {
        this.groupId = groupId;
        this.memberCount = memberCount;
        this.pv = pv;
        this.joinUsers = joinUsers;
        this.leaveUsers = leaveUsers;
    }

    public String getGroupId() {
        return groupId;
    }

    public long getMemberCount() {
        return memberCount;
    }

    public int getPV() {
        return pv;
    }

    public ArrayList<ImUser> getJoinUsers() {
        return joinUsers;
    }

    public ArrayList<ImUser> getLeaveUsers() {
        return leaveUsers;
    }
}
