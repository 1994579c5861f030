/*
 * An abstract counterpart of the group operations. It has the same listener registration and
 * request/callback methods as AliVCIMGroupInterface, plus destroy for tearing down the instance.
 * Each operation takes a request object and reports through ImSdkCallback, or through
 * ImSdkValueCallback typed to its response when it carries a result.
 */
package com.aliyun.im.interaction;

/**
 * IM 群组接口
 */
public abstract class ImGroupInterface {
    public abstract void addGroupListener(ImGroupListener listener);

    public abstract void removeGroupListener(ImGroupListener listener);

    public abstract void createGroup(ImCreateGroupReq req, ImSdkValueCallback<ImCreateGroupRsp> callback);

    public abstract void closeGroup(ImCloseGroupReq req, ImSdkCallback callback);

    public abstract void modifyGroup(ImModifyGroupReq req, ImSdkCallback callback);

    public abstract void queryGroup(ImQueryGroupReq req, ImSdkValueCallback<ImQueryGroupRsp> callback);

    /**
     * The join answers with ImJoinGroupRsp, whose groupInfo field holds the joined group.
     */
    public abstract void joinGroup(ImJoinGroupReq req, ImSdkValueCallback<ImJoinGroupRsp> callback);

    public abstract void leaveGroup(ImLeaveGroupReq req, ImSdkCallback callback);

    public abstract void listGroupUser(ImListGroupUserReq req, ImSdkValueCallback<ImListGroupUserRsp> callback);

    public abstract void listRecentGroupUser(ImListRecentGroupUserReq req, ImSdkValueCallback<ImListRecentGroupUserRsp> callback);

    public abstract void muteAll(ImMuteAllReq req, ImSdkCallback callback);

    public abstract void cancelMuteAll(ImCancelMuteAllReq req, ImSdkCallback callback);

    public abstract void muteUser(ImMuteUserReq req, ImSdkCallback callback);

    public abstract void cancelMuteUser(ImCancelMuteUserReq req, ImSdkCallback callback);

    public abstract void listMuteUsers(ImListMuteUsersReq req, ImSdkValueCallback<ImListMuteUsersRsp> callback);

    /**
     * 销毁内部实例
     */
    public abstract void destroy();
}
