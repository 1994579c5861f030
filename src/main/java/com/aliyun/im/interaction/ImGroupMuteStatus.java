/*
 * Mute state of one group: an all-members mute switch, the individually muted users, and a
 * whitelist of users who may still speak while everyone is muted. It is delivered by the
 * listener's mute-change notification and is part of the group info.
 */
package com.aliyun.im.interaction;

import java.util.ArrayList;

public final class ImGroupMuteStatus {

    /**
     * 群Id
     */
    public String groupId = "";

    /**
     * 全员禁言状态,
     * true: 全员禁言
     * false ：非全员禁言
     */
    public boolean muteAll = false;

    /**
     * 禁言用户列表
     */
    public ArrayList<String> muteUserList;

    /**
     * 禁言白名单用户列表。
     * 全员禁言状态为 true 时候，这个名单里面的用户可以发消息
     */
    public ArrayList<String> whiteUserList;

    /**
     * Both lists stay null here, so readers must handle null as well as empty lists.
     */
    public ImGroupMuteStatus() {
    }

    /**
     * Keeps the given list references rather than copies.
     */
    public ImGroupMuteStatus(String groupId, boolean muteAll, ArrayList<String> muteUserList, ArrayList<String> whiteUserList) {
        this.groupId = groupId;
        this.muteAll = muteAll;
        this.muteUserList = muteUserList;
        this.whiteUserList = whiteUserList;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean getMuteAll() {
        return muteAll;
    }

    public ArrayList<String> getMuteUserList() {
        return muteUserList;
    }

    public ArrayList<String> getWhiteUserList() {
        return whiteUserList;
    }

    @Override
    public String toString() {
        return "ImGroupMuteStatus{" +
                "groupId=" + groupId +
                ",muteAll=" + muteAll +
                ",muteUserList=" + muteUserList +
                ",whiteUserList=" + whiteUserList +
                "}";
    }
}
