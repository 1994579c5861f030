/*
 * Adapts the engine's group API for SDK callers; AliVCIMEngine.getGroupManager gives out one
 * instance per engine lifetime. Each request method forwards the request to
 * imInterface.getGroupManager() together with a fresh anonymous callback, which relays the outcome
 * through CallbackPoster so the caller's callback is never handed to the engine. Group listeners
 * are wrapped in a LoadingCache, and the wrapper is what the engine sees; it reposts each event
 * through MainThreadPoster. Removal depends on the cache returning that same wrapper, so a
 * listener has to be added and removed through the same instance of this class.
 */
package com.aliyun.im;

import com.aliyun.im.common.Error;
import com.aliyun.im.interaction.ImCancelMuteAllReq;
import com.aliyun.im.interaction.ImCancelMuteUserReq;
import com.aliyun.im.interaction.ImCloseGroupReq;
import com.aliyun.im.interaction.ImCreateGroupReq;
import com.aliyun.im.interaction.ImCreateGroupRsp;
import com.aliyun.im.interaction.ImGroupInfoStatus;
import com.aliyun.im.interaction.ImGroupListener;
import com.aliyun.im.interaction.ImGroupMemberChangeInfo;
import com.aliyun.im.interaction.ImGroupMuteStatus;
import com.aliyun.im.interaction.ImInterface;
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
import com.aliyun.im.interaction.ImUser;
import com.aliyun.im.internal.CallbackPoster;
import com.aliyun.im.internal.MainThreadPoster;

import java.util.ArrayList;

class GroupManagerImpl implements AliVCIMGroupInterface {
    /**
     * Interface of the engine that created this manager; getGroupManager() is looked up on it in
     * every call rather than stored.
     */
    private ImInterface imInterface;

    /**
     * Keys are caller listeners and values are the wrappers registered with the engine; the loader
     * passed below builds a GroupListenerWrapper for a listener.
     */
    private LoadingCache<ImGroupListener, GroupListenerWrapper> listenerWrapper;

    GroupManagerImpl(ImInterface imInterface) {
        this.imInterface = imInterface;
        listenerWrapper = new LoadingCache<>((listener) -> {
            return new GroupListenerWrapper(listener);
        });
    }

    @Override
    public void addGroupListener(ImGroupListener listener) {
        if (listener == null) {
            return;
        }
        GroupListenerWrapper wrapper = listenerWrapper.get(listener);
        imInterface.getGroupManager().addGroupListener(wrapper);
    }

    @Override
    public void cancelMuteAll(ImCancelMuteAllReq req, ImSdkCallback callback) {
        // Each no-value request has this shape: the engine reports to the anonymous ImSdkCallback,
        // whose onFailure and onSuccess pass the error or plain success to CallbackPoster along
        // with the caller's callback. Any handling of a null caller callback is left to
        // CallbackPoster.
        imInterface.getGroupManager().cancelMuteAll(req, new ImSdkCallback() {
            @Override
            public void onFailure(Error error) {
                CallbackPoster.postFailure(callback, error);

            }

            @Override
            public void onSuccess() {
                CallbackPoster.postSuccess(callback);
            }
        });
    }

    @Override
    public void cancelMuteUser(ImCancelMuteUserReq req, ImSdkCallback callback) {
        // Same relay as cancelMuteAll; the request object is passed through unmodified.
        imInterface.getGroupManager().cancelMuteUser(req, new ImSdkCallback() {
            @Override
            public void onFailure(Error error) {
                CallbackPoster.postFailure(callback, error);
            }

            @Override
            public void onSuccess() {
                CallbackPoster.postSuccess(callback);
            }
        });
    }

    @Override
    public void closeGroup(ImCloseGroupReq req, ImSdkCallback callback) {
        // Relays the close result only; the listener cache is not touched, so wrappers added
        // earlier stay registered.
        imInterface.getGroupManager().closeGroup(req, new ImSdkCallback() {
            @Override
            public void onFailure(Error error) {
                CallbackPoster.postFailure(callback, error);
            }
            @Override
            public void onSuccess() {
                CallbackPoster.postSuccess(callback);
            }
        });
    }

    @Override
    public void createGroup(ImCreateGroupReq req, ImSdkValueCallback<ImCreateGroupRsp> callback) {
        // Value requests use ImSdkValueCallback instead: onSuccess hands the response, here
        // ImCreateGroupRsp, to postValueSuccess as received, and failures go through
        // postValueFailure.
        imInterface.getGroupManager().createGroup(req, new ImSdkValueCallback<ImCreateGroupRsp>() {
            @Override
            public void onSuccess(ImCreateGroupRsp imCreateGroupRsp) {
                CallbackPoster.postValueSuccess(callback, imCreateGroupRsp);
            }

            @Override
            public void onFailure(Error error) {
                CallbackPoster.postValueFailure(callback, error);
            }
        });
    }

    @Override
    public void joinGroup(ImJoinGroupReq req, ImSdkValueCallback<ImJoinGroupRsp> callback) {
        // Same value relay; the ImJoinGroupRsp reaches the caller as the engine produced it.
        imInterface.getGroupManager().joinGroup(req, new ImSdkValueCallback<ImJoinGroupRsp>() {
            @Override
            public void onSuccess(ImJoinGroupRsp imJoinGroupRsp) {
                CallbackPoster.postValueSuccess(callback, imJoinGroupRsp);
            }

            @Override
            public void onFailure(Error error) {
                CallbackPoster.postValueFailure(callback, error);
            }
        });
    }

    @Override
    public void leaveGroup(ImLeaveGroupReq req, ImSdkCallback callback) {
        // Plain success-or-failure relay, shaped like cancelMuteAll.
        imInterface.getGroupManager().leaveGroup(req, new ImSdkCallback() {
            @Override
            public void onFailure(Error error) {
                CallbackPoster.postFailure(callback, error);
            }

            @Override
            public void onSuccess() {
                CallbackPoster.postSuccess(callback);
            }
        });
    }

    @Override
    public void listGroupUser(ImListGroupUserReq req, ImSdkValueCallback<ImListGroupUserRsp> callback) {
        // The engine decides what the request selects; this layer only relays the
        // ImListGroupUserRsp or the error.
        imInterface.getGroupManager().listGroupUser(req, new ImSdkValueCallback<ImListGroupUserRsp>() {
            @Override
            public void onSuccess(ImListGroupUserRsp imListGroupUserRsp) {
                CallbackPoster.postValueSuccess(callback, imListGroupUserRsp);
            }

            @Override
            public void onFailure(Error error) {
                CallbackPoster.postValueFailure(callback, error);
            }
        });
    }

    @Override
    public void listMuteUsers(ImListMuteUsersReq req, ImSdkValueCallback<ImListMuteUsersRsp> callback) {
        // Value relay for ImListMuteUsersRsp, in the same shape as createGroup.
        imInterface.getGroupManager().listMuteUsers(req, new ImSdkValueCallback<ImListMuteUsersRsp>() {
            @Override
            public void onSuccess(ImListMuteUsersRsp imListMuteUsersRsp) {
                CallbackPoster.postValueSuccess(callback, imListMuteUsersRsp);
            }

            @Override
            public void onFailure(Error error) {
                CallbackPoster.postValueFailure(callback, error);
            }
        });
    }

    @Override
    public void listRecentGroupUser(ImListRecentGroupUserReq req, ImSdkValueCallback<ImListRecentGroupUserRsp> callback) {
        // Value relay for ImListRecentGroupUserRsp; no filtering or copying happens at this layer.
        imInterface.getGroupManager().listRecentGroupUser(req, new ImSdkValueCallback<ImListRecentGroupUserRsp>() {
            @Override
            public void onSuccess(ImListRecentGroupUserRsp imListRecentGroupUserRsp) {
                CallbackPoster.postValueSuccess(callback, imListRecentGroupUserRsp);
            }

            @Override
            public void onFailure(Error error) {
                CallbackPoster.postValueFailure(callback, error);
            }
        });
    }

    @Override
    public void modifyGroup(ImModifyGroupReq req, ImSdkCallback callback) {
        // No-value relay; success carries no data, so the caller learns only whether the change
        // was accepted.
        imInterface.getGroupManager().modifyGroup(req, new ImSdkCallback() {
            @Override
            public void onFailure(Error error) {
                CallbackPoster.postFailure(callback, error);
            }

            @Override
            public void onSuccess() {
                CallbackPoster.postSuccess(callback);
            }
        });
    }

    @Override
    public void muteAll(ImMuteAllReq req, ImSdkCallback callback) {
        // No-value relay through postFailure and postSuccess.
        imInterface.getGroupManager().muteAll(req, new ImSdkCallback() {
            @Override
            public void onFailure(Error error) {
                CallbackPoster.postFailure(callback, error);
            }

            @Override
            public void onSuccess() {
                CallbackPoster.postSuccess(callback);
            }
        });
    }

    @Override
    public void muteUser(ImMuteUserReq req, ImSdkCallback callback) {
        // Same relay as muteAll, carrying the ImMuteUserReq unchanged.
        imInterface.getGroupManager().muteUser(req, new ImSdkCallback() {
            @Override
            public void onFailure(Error error) {
                CallbackPoster.postFailure(callback, error);
            }

            @Override
            public void onSuccess() {
                CallbackPoster.postSuccess(callback);
            }
        });
    }

    @Override
    public void queryGroup(ImQueryGroupReq req, ImSdkValueCallback<ImQueryGroupRsp> callback) {
        // Value relay; the ImQueryGroupRsp is passed to postValueSuccess as received.
        imInterface.getGroupManager().queryGroup(req, new ImSdkValueCallback<ImQueryGroupRsp>() {
            @Override
            public void onSuccess(ImQueryGroupRsp imQueryGroupRsp) {
                CallbackPoster.postValueSuccess(callback, imQueryGroupRsp);
            }

            @Override
            public void onFailure(Error error) {
                CallbackPoster.postValueFailure(callback, error);
            }
        });
    }


    @Override
    public void removeGroupListener(ImGroupListener listener) {
        if (listener == null) {
            return;
        }
        // remove returns the wrapper that addGroupListener registered. A null result, as for a
        // listener that was never added here, returns without calling the engine.
        GroupListenerWrapper l = listenerWrapper.remove(listener);
        if (l == null) {
            return;
        }
        imInterface.getGroupManager().removeGroupListener(l);
    }

    /**
     * Sits between the engine and one caller listener: each event and its arguments are captured
     * in a Runnable and posted through MainThreadPoster, and a null listener means nothing is
     * posted.
     */
    class GroupListenerWrapper implements ImGroupListener {

        private ImGroupListener listener;

        public GroupListenerWrapper(ImGroupListener listener) {
            this.listener = listener;
        }

        @Override
        public void onExit(String groupId, int reason) {
            if (listener != null) {
                MainThreadPoster.post(() -> {
                    if (listener != null) {
                        listener.onExit(groupId, reason);
                    }
                });
            }
        }

        @Override
        public void onInfoChange(String groupId, ImGroupInfoStatus groupInfoStatus) {
            if (listener != null) {
                MainThreadPoster.post(() -> {
                    if (listener != null) {
                        listener.onInfoChange(groupId, groupInfoStatus);
                    }
                });
            }
        }

        @Override
        public void onMemberChange(ImGroupMemberChangeInfo groupMemberChangeInfo) {
            if (listener != null) {
                MainThreadPoster.post(() -> {
                    if (listener != null) {
                        listener.onMemberChange(groupMemberChangeInfo);
                    }
                });
            }
        }

        @Override
        public void onMemberChange(String groupId, int memberInfoStatus, ArrayList<ImUser> users, ArrayList<ImUser> oldUsers) {
            if (listener != null) {
                MainThreadPoster.post(() -> {
                    if (listener != null) {
                        listener.onMemberChange(groupId, memberInfoStatus, users, oldUsers);
                    }
                });
            }
        }

        @Override
        public void onMuteChange(String groupId, ImGroupMuteStatus muteStatus) {
            if (listener != null) {
                MainThreadPoster.post(() -> {
                    if (listener != null) {
                        listener.onMuteChange(groupId, muteStatus);
                    }
                });
            }
        }
    }
}
