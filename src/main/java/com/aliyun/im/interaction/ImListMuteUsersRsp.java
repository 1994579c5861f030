/*
 * Holds the mute settings returned for one group: a mute-all flag, a list of muted user ids and a
 * list of white-listed user ids. It offers getters and a toString over all four fields.
 */
package com.aliyun.im.interaction;

import java.util.ArrayList;

/**
 * 查询被禁言成员列表返回
 */
public final class ImListMuteUsersRsp {
    public String groupId = "";
    public boolean muteAll = false;
    /**
     * Neither list has a default, so both stay null after the no-argument constructor. The
     * four-argument constructor and the getters pass the list references through directly.
     */
    public ArrayList<String> muteUserList;
    public ArrayList<String> whiteUserList;

    public ImListMuteUsersRsp () {
    }

    public ImListMuteUsersRsp (
            String groupId,
            boolean muteAll,
            ArrayList<String> muteUserList,
            ArrayList<String> whiteUserList) {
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
        return "ImListMuteUsersRsp{" +
                "groupId=" + groupId +
                ",muteAll=" + muteAll +
                ",muteUserList=" + muteUserList +
                ",whiteUserList=" + whiteUserList +
                "}";
    }
}
