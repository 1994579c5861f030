// Stand-in for the IM SDK's native engine (libAliVCIM, not in the tree): one signed-in client of the in-process
// ImServer. Sign-in only refuses empty credentials (a user id and a token); it makes no key and checks no signature.
// Results and listener calls are made at once; the SDK's Java wrappers hand them on to the main looper.
package stub.aliyun.im;

import android.content.Context;
import android.util.Log;
import com.aliyun.im.common.Error;
import com.aliyun.im.interaction.*;
import com.aliyun.im.interaction.stream.ImStreamSender;
import java.util.ArrayList;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Rather than reaching a network service, each client meets the others through ImServer's shared
 * ONLINE set and GROUPS map. Login puts it in ONLINE and joinGroup puts it among a group's
 * members. Sends, joins, leaves and mute changes then walk those members and call their listeners
 * directly. init must succeed before login, and calls that need a user fail with an invalid-state
 * error until login has succeeded and again after logout.
 */
final class ImClient extends ImEngine {
    private static final String TAG = "ImServer";
    private final Set<ImSdkListener> sdkListeners = new CopyOnWriteArraySet<>();
    private final Set<ImMessageListener> messageListeners = new CopyOnWriteArraySet<>();
    private final Set<ImGroupListener> groupListeners = new CopyOnWriteArraySet<>();
    private final Interface imInterface = new Interface();
    private final Messages messages = new Messages();
    private final Groups groups = new Groups();
    private final Attachments attachments = new Attachments();
    private boolean inited = false;
    private ImUser user;

    @Override
    public ImInterface getInterface() {
        return imInterface;
    }

    @Override
    public int init(Context context, ImSdkConfig config) {
        if (isEmpty(config.appId) || isEmpty(config.appSign)) {
            return Error.ERROR_INVALID_PARAM;
        }
        inited = true;
        return 0;
    }

    @Override
    public boolean isInited() {
        return inited;
    }

    @Override
    public int unInit() {
        getInterface().destroy();
        inited = false;
        return 0;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static Error unsupported() {
        return new Error(Error.ERROR_INTERNAL_ERROR, "not served by the in-process IM server");
    }

    /** The failure of a call that needs a signed-in user, or null when signed in. */
    private Error notSignedIn() {
        return user == null ? new Error(Error.ERROR_INVALID_STATE, "not logged in") : null;
    }

    /** The group that the signed-in user has joined, or null with the failure given to fail. */
    private ImServer.Group joined(String groupId, java.util.function.Consumer<Error> fail) {
        Error error = notSignedIn();
        ImServer.Group group = ImServer.GROUPS.get(groupId);
        if (error == null && (group == null || !group.members.contains(this))) {
            error = new Error(Error.ERROR_GROUP_NOT_JOINED, "group not joined: " + groupId);
        }
        if (error != null) {
            fail.accept(error);
            return null;
        }
        return group;
    }

    /** The group to manage (mute state), or null with the failure given to fail. */
    private ImServer.Group existing(String groupId, java.util.function.Consumer<Error> fail) {
        Error error = notSignedIn();
        ImServer.Group group = ImServer.GROUPS.get(groupId);
        if (error == null && group == null) {
            error = new Error(Error.ERROR_GROUP_NOT_EXIST, "no such group: " + groupId);
        }
        if (error != null) {
            fail.accept(error);
            return null;
        }
        return group;
    }

    private void leave(ImServer.Group group) {
        group.members.remove(this);
        ArrayList<ImUser> left = new ArrayList<>();
        left.add(user);
        ImGroupMemberChangeInfo change = new ImGroupMemberChangeInfo(group.groupId, group.members.size(), group.pv, new ArrayList<>(), left);
        for (ImClient member : group.members) {
            for (ImGroupListener l : member.groupListeners) {
                l.onMemberChange(change);
            }
        }
    }

    private void changeMute(ImServer.Group group, ImSdkCallback callback) {
        ImGroupMuteStatus status = group.muteStatus();
        for (ImClient member : group.members) {
            for (ImGroupListener l : member.groupListeners) {
                l.onMuteChange(group.groupId, status);
            }
        }
        callback.onSuccess();
    }

    private final class Interface extends ImInterface {
        @Override
        public void login(ImLoginReq req, ImSdkCallback onCallback) {
            if (!inited || user != null) {
                onCallback.onFailure(new Error(Error.ERROR_INVALID_STATE, inited ? "already logged in" : "not inited"));
                return;
            }
            if (req.user == null || isEmpty(req.user.userId) || req.userAuth == null || isEmpty(req.userAuth.token)) {
                onCallback.onFailure(new Error(Error.ERROR_INVALID_PARAM, "user id and token are required"));
                return;
            }
            for (ImSdkListener l : sdkListeners) {
                l.onConnecting();
            }
            user = new ImUser(req.user.userId, req.user.userExtension);
            ImServer.ONLINE.add(ImClient.this);
            for (ImSdkListener l : sdkListeners) {
                l.onConnectSuccess();
            }
            onCallback.onSuccess();
        }

        @Override
        public void logout(ImSdkCallback onCallback) {
            Error error = notSignedIn();
            if (error != null) {
                onCallback.onFailure(error);
                return;
            }
            for (ImServer.Group group : ImServer.GROUPS.values()) {
                if (group.members.contains(ImClient.this)) {
                    leave(group);
                }
            }
            ImServer.ONLINE.remove(ImClient.this);
            user = null;
            onCallback.onSuccess();
        }

        @Override
        public ImMessageInterface getMessageManager() {
            return messages;
        }

        @Override
        public ImGroupInterface getGroupManager() {
            return groups;
        }

        @Override
        public ImAttachmentInterface getAttachManager() {
            return attachments;
        }

        @Override
        public void addSdkListener(ImSdkListener listener) {
            sdkListeners.add(listener);
        }

        @Override
        public void removeSdkListener(ImSdkListener listener) {
            sdkListeners.remove(listener);
        }

        @Override
        public String getCurrentUserId() {
            return user == null ? "" : user.userId;
        }

        @Override
        public boolean isLogin() {
            return user != null;
        }

        @Override
        public boolean isLogout() {
            return user == null;
        }

        /** 2: the network is lost, 3: it is back (NetworkChangeReceiver); others are app foreground/background. */
        @Override
        public void notifyAppEvent(int stateRet) {
            Log.i(TAG, "app event " + stateRet);
            if (user == null) {
                return;
            }
            ArrayList<ImGroupInfo> joinedGroups = new ArrayList<>();
            for (ImServer.Group group : ImServer.GROUPS.values()) {
                if (group.members.contains(ImClient.this)) {
                    joinedGroups.add(group.info());
                }
            }
            for (ImSdkListener l : sdkListeners) {
                if (stateRet == 2) {
                    l.onDisconnect(stateRet);
                } else if (stateRet == 3) {
                    l.onReconnectSuccess(joinedGroups);
                }
            }
        }

        @Override
        public void destroy() {
            if (user != null) {
                logout(new ImSdkCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(Error error) {
                    }
                });
            }
            messages.destroy();
            groups.destroy();
            attachments.destroy();
            sdkListeners.clear();
        }
    }

    private final class Messages extends ImMessageInterface {
        @Override
        public void addMessageListener(ImMessageListener listener) {
            messageListeners.add(listener);
        }

        @Override
        public void removeMessageListener(ImMessageListener listener) {
            messageListeners.remove(listener);
        }

        private ImMessage message(int type, String data) {
            ImMessage message = new ImMessage();
            message.messageId = ImServer.newMessageId();
            message.type = type;
            message.data = data;
            message.sender = new ImUser(user.userId, user.userExtension);
            return message;
        }

        @Override
        public void sendC2cMessage(ImSendMessageToUserReq req, ImSdkValueCallback<ImSendMessageToUserRsp> callback) {
            Error error = notSignedIn();
            if (error == null && isEmpty(req.receiverId)) {
                error = new Error(Error.ERROR_INVALID_PARAM, "receiverId is required");
            }
            if (error != null) {
                callback.onFailure(error);
                return;
            }
            ImMessage message = message(req.type, req.data);
            for (ImClient client : ImServer.ONLINE) {
                if (req.receiverId.equals(client.user.userId)) {
                    for (ImMessageListener l : client.messageListeners) {
                        l.onRecvC2cMessage(message);
                    }
                }
            }
            ImSendMessageToUserRsp rsp = new ImSendMessageToUserRsp();
            rsp.messageId = message.messageId;
            callback.onSuccess(rsp);
        }

        /** Stored in the group and delivered to the other members (the sender has it from the reply). */
        @Override
        public void sendGroupMessage(ImSendMessageToGroupReq req, ImSdkValueCallback<ImSendMessageToGroupRsp> callback) {
            ImServer.Group group = joined(req.groupId, callback::onFailure);
            if (group == null) {
                return;
            }
            if (group.isMuted(user.userId)) {
                callback.onFailure(new Error(Error.ERROR_NO_PERMISSION, "muted in group " + req.groupId));
                return;
            }
            ImMessage message = message(req.type, req.data);
            group.messages.add(message);
            for (ImClient member : group.members) {
                if (member != ImClient.this) {
                    for (ImMessageListener l : member.messageListeners) {
                        l.onRecvGroupMessage(message, group.groupId);
                    }
                }
            }
            ImSendMessageToGroupRsp rsp = new ImSendMessageToGroupRsp();
            rsp.messageId = message.messageId;
            callback.onSuccess(rsp);
        }

        /** The group's latest pageSize messages, oldest first. */
        @Override
        public void listRecentMessage(ImListRecentMessageReq req, ImSdkValueCallback<ImListRecentMessageRsp> callback) {
            ImServer.Group group = joined(req.groupId, callback::onFailure);
            if (group != null) {
                int from = Math.max(0, group.messages.size() - req.pageSize);
                callback.onSuccess(new ImListRecentMessageRsp(group.groupId, new ArrayList<>(group.messages.subList(from, group.messages.size()))));
            }
        }

        @Override
        public void deleteMessage(ImDeleteMessageReq req, ImSdkCallback callback) {
            ImServer.Group group = joined(req.groupId, callback::onFailure);
            if (group == null) {
                return;
            }
            if (!group.messages.removeIf(m -> m.messageId.equals(req.messageId))) {
                callback.onFailure(new Error(Error.ERROR_INVALID_PARAM, "no such message: " + req.messageId));
                return;
            }
            for (ImClient member : group.members) {
                for (ImMessageListener l : member.messageListeners) {
                    l.onDeleteGroupMessage(group.groupId, req.messageId);
                }
            }
            callback.onSuccess();
        }

        /**
         * Forwarding, full and history listing, and creating or rejecting stream messages always
         * fail here with an internal error, while the SDK serves them.
         */
        @Override
        public void forwardCustomMessage(String groupId, String forwardMessage, ImSdkValueCallback<ImForwardMessageRsp> callback) {
            callback.onFailure(unsupported());
        }

        @Override
        public void listMessage(ImListMessageReq req, ImSdkValueCallback<ImListMessageRsp> callback) {
            callback.onFailure(unsupported());
        }

        @Override
        public void listHistoryMessage(ImListHistoryMessageReq req, ImSdkValueCallback<ImListHistoryMessageRsp> callback) {
            callback.onFailure(unsupported());
        }

        @Override
        public void createStreamMessage(String targetUserId, ImStreamSender.OnStreamListener listener, int streamType, int mediaType, ImSdkValueCallback<ImStreamSender> callback) {
            callback.onFailure(unsupported());
        }

        @Override
        public void rejectStreamMessage(String streamId, int messageType, int code, String reason, ImSdkCallback callback) {
            callback.onFailure(unsupported());
        }

        @Override
        public void destroy() {
            messageListeners.clear();
        }
    }

    private final class Groups extends ImGroupInterface {
        @Override
        public void addGroupListener(ImGroupListener listener) {
            groupListeners.add(listener);
        }

        @Override
        public void removeGroupListener(ImGroupListener listener) {
            groupListeners.remove(listener);
        }

        /** Joins the group (made on the first join); every member hears of the new member count. */
        @Override
        public void joinGroup(ImJoinGroupReq req, ImSdkValueCallback<ImJoinGroupRsp> callback) {
            Error error = notSignedIn();
            if (error == null && isEmpty(req.groupId)) {
                error = new Error(Error.ERROR_INVALID_PARAM, "groupId is required");
            }
            if (error != null) {
                callback.onFailure(error);
                return;
            }
            ImServer.Group group = ImServer.GROUPS.computeIfAbsent(req.groupId, ImServer.Group::new);
            group.members.add(ImClient.this);
            group.pv++;
            ArrayList<ImUser> joinedUsers = new ArrayList<>();
            joinedUsers.add(user);
            ImGroupMemberChangeInfo change = new ImGroupMemberChangeInfo(group.groupId, group.members.size(), group.pv, joinedUsers, new ArrayList<>());
            for (ImClient member : group.members) {
                for (ImGroupListener l : member.groupListeners) {
                    l.onMemberChange(change);
                }
            }
            ImJoinGroupRsp rsp = new ImJoinGroupRsp();
            rsp.groupInfo = group.info();
            callback.onSuccess(rsp);
        }

        @Override
        public void leaveGroup(ImLeaveGroupReq req, ImSdkCallback callback) {
            ImServer.Group group = joined(req.groupId, callback::onFailure);
            if (group != null) {
                leave(group);
                callback.onSuccess();
            }
        }

        @Override
        public void muteAll(ImMuteAllReq req, ImSdkCallback callback) {
            ImServer.Group group = existing(req.groupId, callback::onFailure);
            if (group != null) {
                group.muteAll = true;
                changeMute(group, callback);
            }
        }

        @Override
        public void cancelMuteAll(ImCancelMuteAllReq req, ImSdkCallback callback) {
            ImServer.Group group = existing(req.groupId, callback::onFailure);
            if (group != null) {
                group.muteAll = false;
                changeMute(group, callback);
            }
        }

        @Override
        public void muteUser(ImMuteUserReq req, ImSdkCallback callback) {
            ImServer.Group group = existing(req.groupId, callback::onFailure);
            if (group != null) {
                for (String userId : req.userList) {
                    if (!group.muteUserList.contains(userId)) {
                        group.muteUserList.add(userId);
                    }
                }
                changeMute(group, callback);
            }
        }

        @Override
        public void cancelMuteUser(ImCancelMuteUserReq req, ImSdkCallback callback) {
            ImServer.Group group = existing(req.groupId, callback::onFailure);
            if (group != null) {
                group.muteUserList.removeAll(req.userList);
                changeMute(group, callback);
            }
        }

        @Override
        public void listMuteUsers(ImListMuteUsersReq req, ImSdkValueCallback<ImListMuteUsersRsp> callback) {
            ImServer.Group group = existing(req.groupId, callback::onFailure);
            if (group != null) {
                ImGroupMuteStatus status = group.muteStatus();
                callback.onSuccess(new ImListMuteUsersRsp(group.groupId, status.muteAll, status.muteUserList, status.whiteUserList));
            }
        }

        /**
         * Creating, closing, changing and querying a group, and listing its users, always fail
         * here with an internal error, while the SDK serves them.
         */
        @Override
        public void createGroup(ImCreateGroupReq req, ImSdkValueCallback<ImCreateGroupRsp> callback) {
            callback.onFailure(unsupported());
        }

        @Override
        public void closeGroup(ImCloseGroupReq req, ImSdkCallback callback) {
            callback.onFailure(unsupported());
        }

        @Override
        public void modifyGroup(ImModifyGroupReq req, ImSdkCallback callback) {
            callback.onFailure(unsupported());
        }

        @Override
        public void queryGroup(ImQueryGroupReq req, ImSdkValueCallback<ImQueryGroupRsp> callback) {
            callback.onFailure(unsupported());
        }

        @Override
        public void listGroupUser(ImListGroupUserReq req, ImSdkValueCallback<ImListGroupUserRsp> callback) {
            callback.onFailure(unsupported());
        }

        @Override
        public void listRecentGroupUser(ImListRecentGroupUserReq req, ImSdkValueCallback<ImListRecentGroupUserRsp> callback) {
            callback.onFailure(unsupported());
        }

        @Override
        public void destroy() {
            groupListeners.clear();
        }
    }

    /**
     * Attachment upload, cancel and delete always fail here with an internal error, while the SDK
     * serves them.
     */
    private static final class Attachments extends ImAttachmentInterface {
        @Override
        public void uploadAttachment(ImRequestId reqId, ImAttachmentReq req, ImSdkValueCallback<ImAttachment> resultCB, ImAttachmentProgressCallback progressCB) {
            resultCB.onFailure(unsupported());
        }

        @Override
        public void cancelAttachmentUpload(ImRequestId reqId, ImSdkCallback cb) {
            cb.onFailure(unsupported());
        }

        @Override
        public void deleteAttachment(ImAttachment attachment, ImSdkCallback cb) {
            cb.onFailure(unsupported());
        }

        @Override
        public void destroy() {
        }
    }
}
