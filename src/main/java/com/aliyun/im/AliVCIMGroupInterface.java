/*
 * Declares the group side of the messaging client. Listener registration comes first, then one
 * method per group operation: create, close, modify, query, join, leave, list members, list recent
 * members, and the mute and unmute calls. Every operation takes a request object and finishes
 * through a callback. Operations that produce data use ImSdkValueCallback, typed to the matching
 * response class. The rest use ImSdkCallback, which only reports success or an Error.
 */
package com.aliyun.im;

import com.aliyun.im.interaction.ImCancelMuteAllReq;
import com.aliyun.im.interaction.ImCancelMuteUserReq;
import com.aliyun.im.interaction.ImCloseGroupReq;
import com.aliyun.im.interaction.ImCreateGroupReq;
import com.aliyun.im.interaction.ImCreateGroupRsp;
import com.aliyun.im.interaction.ImGroupListener;
import com.aliyun.im.interaction.ImJoinGroupReq;
import com.aliyun.im.interaction.ImJoinGroupRsp;
import com.aliyun.im.interaction.ImLeaveGroupReq;
import com.aliyun.im.interaction.ImListGroupUserReq;
import com.aliyun.im.interaction.ImListGroupUserRsp;
import com.aliyun.im.interaction.ImListMuteUsersReq;
import com.aliyun.im.interaction.ImListMuteUsersRsp;
import com.aliyun.im.interaction.ImListRecentGroupUserReq;
import com.aliyun.im.interaction.ImListRecentGroupUserRsp;
import com.aliyun.im.interaction.ImModifyGroupReq;
import com.aliyun.im.interaction.ImMuteAllReq;
import com.aliyun.im.interaction.ImMuteUserReq;
import com.aliyun.im.interaction.ImQueryGroupReq;
import com.aliyun.im.interaction.ImQueryGroupRsp;
import com.aliyun.im.interaction.ImSdkCallback;
import com.aliyun.im.interaction.ImSdkValueCallback;

/**
 * Description: SDK群组对外接口，回调在主线程
 */
public interface AliVCIMGroupInterface {
    /**
     * Listeners are registered separately from the request methods, and removeGroupListener takes
     * back the same instance.
     */
    void addGroupListener(ImGroupListener listener);

    void removeGroupListener(ImGroupListener listener);

    void createGroup(ImCreateGroupReq req, ImSdkValueCallback<ImCreateGroupRsp> callback);

    void closeGroup(ImCloseGroupReq req, ImSdkCallback callback);

    void modifyGroup(ImModifyGroupReq req, ImSdkCallback callback);

    void queryGroup(ImQueryGroupReq req, ImSdkValueCallback<ImQueryGroupRsp> callback);

    /**
     * The join answers with ImJoinGroupRsp, whose groupInfo field holds the joined group.
     */
    void joinGroup(ImJoinGroupReq req, ImSdkValueCallback<ImJoinGroupRsp> callback);

    void leaveGroup(ImLeaveGroupReq req, ImSdkCallback callback);

    void listGroupUser(ImListGroupUserReq req, ImSdkValueCallback<ImListGroupUserRsp> callback);

    void listRecentGroupUser(ImListRecentGroupUserReq req, ImSdkValueCallback<ImListRecentGroupUserRsp> callback);

    /**
     * muteAll and cancelMuteAll each take a request that carries only a groupId.
     */
    void muteAll(ImMuteAllReq req, ImSdkCallback callback);

    void cancelMuteAll(ImCancelMuteAllReq req, ImSdkCallback callback);

    void muteUser(ImMuteUserReq req, ImSdkCallback callback);

    void cancelMuteUser(ImCancelMuteUserReq req, ImSdkCallback callback);

    /**
     * The request carries just a groupId, and the muted users come back as ImListMuteUsersRsp.
     */
    void listMuteUsers(ImListMuteUsersReq req, ImSdkValueCallback<ImListMuteUsersRsp> callback);
}
