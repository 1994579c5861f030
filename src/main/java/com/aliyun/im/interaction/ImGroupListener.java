package com.aliyun.im.interaction;

import java.util.ArrayList;

public interface ImGroupListener {

    /**
     * 群禁言状态变化通知。
     *
     * @param groupId    群id
     * @param muteStatus 当前禁言状态
     */
    void onMuteChange(String groupId, ImGroupMuteStatus muteStatus);

    default void onMemberChange(ImGroupMemberChangeInfo observerEvent) {
        onMemberChange(observerEvent.getGroupId(), (int) observerEvent.getMemberCount(), observerEvent.getJoinUsers(), observerEvent.getLeaveUsers());
    }

    /**
     * 群成员变化通知（包括成员被踢）。
     *
     * @param groupId      群id
     * @param memberCount  群成员数量
     * @param joinUserList 群加入的用户名单
     * @param leaveUsers   群退出的用户名单
     */
    default void onMemberChange(String groupId, int memberCount, ArrayList<ImUser> joinUserList, ArrayList<ImUser> leaveUsers) {
        return;
    }

    void onExit(String groupId, int code);

    void onInfoChange(String groupId, ImGroupInfoStatus groupInfo);

}
