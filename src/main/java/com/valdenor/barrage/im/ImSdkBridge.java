/*
 * Connects a Flutter app to a native instant-messaging SDK. A MethodChannel handler maps each
 * method name from Dart to a private method that builds an SDK request. The SDK answers
 * asynchronously, so results and server-pushed events go back to Dart as maps with an "event" key
 * through the EventChannel sink captured in onListen, which every callback shares. The expected
 * order is init, then login, then listener registration and group or message calls; logout and
 * uninit drop the cached message and group managers. Group and message calls fetch the managers
 * lazily from the engine whenever the cached field is null.
 */
package com.valdenor.barrage.im;

import android.app.Activity;
import android.util.Log;

import com.aliyun.im.AliVCIMEngine;
import com.aliyun.im.AliVCIMGroupInterface;
import com.aliyun.im.AliVCIMMessageInterface;
import com.aliyun.im.interaction.ImAuth;
import com.aliyun.im.interaction.ImCancelMuteAllReq;
import com.aliyun.im.interaction.ImCancelMuteUserReq;
import com.aliyun.im.interaction.ImDeleteMessageReq;
import com.aliyun.im.interaction.ImGroupInfo;
import com.aliyun.im.interaction.ImGroupInfoStatus;
import com.aliyun.im.interaction.ImGroupListener;
import com.aliyun.im.interaction.ImGroupMemberChangeInfo;
import com.aliyun.im.interaction.ImGroupMuteStatus;
import com.aliyun.im.interaction.ImJoinGroupReq;
import com.aliyun.im.interaction.ImJoinGroupRsp;
import com.aliyun.im.interaction.ImLeaveGroupReq;
import com.aliyun.im.interaction.ImListMuteUsersReq;
import com.aliyun.im.interaction.ImListMuteUsersRsp;
import com.aliyun.im.interaction.ImListRecentMessageReq;
import com.aliyun.im.interaction.ImListRecentMessageRsp;
import com.aliyun.im.interaction.ImLogLevel;
import com.aliyun.im.interaction.ImLoginReq;
import com.aliyun.im.interaction.ImMessage;
import com.aliyun.im.interaction.ImMessageLevel;
import com.aliyun.im.interaction.ImMessageListener;
import com.aliyun.im.interaction.ImMuteAllReq;
import com.aliyun.im.interaction.ImMuteUserReq;
import com.aliyun.im.interaction.ImSdkCallback;
import com.aliyun.im.interaction.ImSdkConfig;
import com.aliyun.im.interaction.ImSdkListener;
import com.aliyun.im.interaction.ImSdkValueCallback;
import com.aliyun.im.interaction.ImSendMessageToGroupReq;
import com.aliyun.im.interaction.ImSendMessageToGroupRsp;
import com.aliyun.im.interaction.ImSendMessageToUserReq;
import com.aliyun.im.interaction.ImSendMessageToUserRsp;
import com.aliyun.im.interaction.ImTokenCallback;

import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the two Flutter channels, the event sink, the SDK managers and the listener instances.
 * Nothing is wired until registerFlutterCallback is called after construction.
 */
public class ImSdkBridge {
    private static final String TAG = "ImSdkBridge";
    /**
     * Only its application context is used, and only in init.
     */
    private final Activity mActivity;
    private final MethodChannel mChannel;
    private final EventChannel mEventChannel;
    /**
     * Stays null until Dart subscribes to the event stream. Every SDK callback below writes to it,
     * so Dart should listen before calling methods whose outcome arrives as an event.
     */
    private EventChannel.EventSink mEventSink;
    /**
     * Built once in registerMessageListener and kept across logins. Logout removes it from the
     * manager, but the field is not cleared, so the same instance is re-added on the next
     * registration.
     */
    private ImMessageListener mMessageListener;
    /**
     * Set on login success or fetched lazily by any message call. It is cleared on logout success
     * and in uninit, so the next message call fetches it again from the engine.
     */
    private AliVCIMMessageInterface messageInterface;
    /**
     * Same lifecycle as messageInterface, filled by login success or lazily by any group call.
     */
    private AliVCIMGroupInterface groupInterface;
    /**
     * Built on the first registerGroupListener call; later calls reuse this same instance.
     */
    private ImGroupListener mGroupListener;

    /**
     * Only stores references. No handler is installed until registerFlutterCallback runs.
     */
    public ImSdkBridge(MethodChannel channel, EventChannel eventChannel, Activity activity) {
        mChannel = channel;
        mEventChannel = eventChannel;
        mActivity = activity;
    }

    /**
     * Installs both the method-call handler and the stream handler; each set call replaces any
     * earlier handler on the same channel.
     */
    public void registerFlutterCallback() {
        // Each case unpacks named arguments with casts, so Dart must send the exact keys and types
        // shown. Apart from init, every handled case replies null at once, and the real outcome
        // reaches Dart later as an event map.
        mChannel.setMethodCallHandler((call, result) -> {
            Log.i(TAG, "------receive method is " + call.method);
            switch (call.method) {
                case "init":
                    // init is the only case whose reply carries data: the engine's init code,
                    // where 0 means success.
                    result.success(init((String) call.argument("deviceId"), (String) call.argument("appId"), (String) call.argument("appSign")));
                    break;
                case "login":
                    // The timestamp arrives boxed, is unboxed as an int, and is then widened to
                    // the long parameter that ImAuth receives.
                    login((String) call.argument("userId"), (String) call.argument("nonce"), (int) call.argument("timestamp"), (String) call.argument("role"), (String) call.argument("app_token"), (String) call.argument("userExtension"));
                    result.success(null);
                    break;
                case "sendC2CMessage":
                    String message = call.<String>argument("message");
                    String receiverId = call.<String>argument("receiverId");
                    // The type argument is unboxed from Integer into the int parameter; the
                    // message text and receiver id pass through unchanged.
                    sendC2CMessage((Integer) call.argument("type"), message, receiverId);
                    result.success(null);
                    break;

                case "sendGroupMessage":
                    String msg = call.<String>argument("message");
                    String groupId = call.<String>argument("groupId");
                    // Same argument shape as sendC2CMessage, with groupId in place of receiverId.
                    sendGroupMessage((Integer) call.argument("type"), msg, groupId);
                    result.success(null);
                    break;
                case "logout":
                    logout();
                    result.success(null);
                    break;

                case "uninit":
                    uninit();
                    result.success(null);
                    break;
                case "joinGroup":
                    joinGroup((String) call.argument("groupId"));
                    result.success(null);
                    break;
                case "leaveGroup":
                    leaveGroup((String) call.argument("groupId"));
                    result.success(null);
                    break;
                case "muteAll":
                    muteAll((String) call.argument("groupId"));
                    result.success(null);
                    break;
                case "unMuteAll":
                    unMuteAll((String) call.argument("groupId"));
                    result.success(null);
                    break;
                case "muteUser":
                    muteUser((String) call.argument("groupId"), (String) call.argument("userId"), (String) call.argument("userExtension"));
                    result.success(null);
                    break;
                case "unMuteUser":
                    unMuteUser((String) call.argument("groupId"), (String) call.argument("userId"), (String) call.argument("userExtension"));
                    result.success(null);
                    break;
                // group listener
                case "registerGroupListener":
                    registerGroupListener();
                    result.success(null);
                    break;

                case "registerMessageListener":
                    registerMessageListener();
                    result.success(null);
                    break;

                case "listRecentMessage":
                    listRecentMessage((String) call.argument("groupId"));
                    result.success(null);
                    break;

                case "deleteMessage":
                    deleteMessage((String) call.argument("messageId"), (String) call.argument("groupId"));
                    result.success(null);
                    break;

                case "listMuteUsers":
                    listMuteUsers((String) call.argument("groupId"));
                    result.success(null);
                    break;
                default:
                    break;
            }
        });
        // onListen keeps the sink for all later events; onCancel only logs, so the old sink
        // reference stays in place.
        mEventChannel.setStreamHandler(
                new EventChannel.StreamHandler() {
                    @Override
                    public void onListen(Object listener, EventChannel.EventSink eventSink) {
                        // A new subscription replaces the sink, so events always go to the most
                        // recent listener.
                        mEventSink = eventSink;
                    }

                    @Override
                    public void onCancel(Object listener) {
                        Log.i(TAG, "------cancel listener");
                    }
                });
    }

    /**
     * init im sdk
     *
     * @return 0 if the sdk was initialized, otherwise the sdk's error code
     */
    private int init(String deviceId, String appId, String appSign) {
        // Builds the engine configuration from the Dart arguments.
        ImSdkConfig config = new ImSdkConfig();
        // A null deviceId leaves whatever default the config object already holds instead of
        // overwriting it.
        if (deviceId != null) {
            config.deviceId = deviceId;
        }
        config.appId = appId;
        config.appSign = appSign;
        // The log level is fixed here, not taken from Dart.
        config.logLevel = ImLogLevel.INFO;
        // Passes the application context, not the Activity, to the engine.
        int error = AliVCIMEngine.instance().init(mActivity.getApplicationContext(), config);
        // The connection listener is attached only when init returns 0; on a non-zero code Dart
        // gets only the returned number and no events.
        if (error == 0) {
            AliVCIMEngine.instance()
                    .addSdkListener(
                            new ImSdkListener() {
                                @Override
                                public void onConnecting() {
                                    Map<String, Object> result = new HashMap<>();
                                    result.put("event", "onConnecting");
                                    // Connection events carry just the event name, except where
                                    // code and msg fields are added below.
                                    mEventSink.success(result);
                                }

                                @Override
                                public void onConnectSuccess() {
                                    Map<String, Object> result = new HashMap<>();
                                    result.put("event", "onConnectSuccess");
                                    mEventSink.success(result);
                                }

                                @Override
                                public void onConnectFailed(com.aliyun.im.common.Error error) {
                                    Map<String, Object> result = new HashMap<>();
                                    result.put("event", "onConnectFailed");
                                    // SDK failures are reported as a numeric code plus a message
                                    // string, the same shape every failure event in this class
                                    // uses.
                                    result.put("code", error.code);
                                    result.put("msg", error.msg);
                                    mEventSink.success(result);
                                }

                                @Override
                                public void onDisconnect(int error) {
                                    Map<String, Object> result = new HashMap<>();
                                    result.put("event", "onDisconnect");
                                    // The disconnect reason is forwarded as the raw int the SDK
                                    // supplies.
                                    result.put("code", error);
                                    mEventSink.success(result);
                                }

                                @Override
                                public void onTokenExpired(ImTokenCallback callback) {
                                    Map<String, Object> result = new HashMap<>();
                                    result.put("event", "onTokenExpired");
                                    // Only the event name reaches Dart; no token data is included.
                                    mEventSink.success(result);
                                }

                                @Override
                                public void onReconnectSuccess(ArrayList<ImGroupInfo> groupInfoList) {
                                    Map<String, Object> result = new HashMap<>();
                                    // Reports the reconnect to Dart with no payload.
                                    result.put("event", "onReconnectSuccess");
                                    mEventSink.success(result);
                                }
                            });
        }
        return error;
    }


    /**
     * Sends the user identity and the auth fields to the engine. The outcome comes back only as an
     * onLoginSuccess or onLoginFail event.
     */
    private void login(String userId, String nonce, long timestamp, String role, String appToken, String userExtension) {
        ImLoginReq req = new ImLoginReq();
        req.user.userId = userId;
        req.user.userExtension = userExtension;
        // The four auth values go to ImAuth in the order nonce, timestamp, role, token.
        req.userAuth = new ImAuth(nonce, timestamp, role, appToken);
        AliVCIMEngine.instance()
                .login(
                        req,
                        new ImSdkCallback() {
                            @Override
                            public void onSuccess() {
                                // Caches both managers once the session exists, so later calls
                                // skip the lazy fetch.
                                messageInterface = AliVCIMEngine.instance().getMessageManager();
                                groupInterface = AliVCIMEngine.instance().getGroupManager();
                                Map<String, Object> result = new HashMap<>();
                                result.put("event", "onLoginSuccess");
                                mEventSink.success(result);
                            }

                            @Override
                            public void onFailure(com.aliyun.im.common.Error error) {
                                Map<String, Object> result = new HashMap<>();
                                result.put("event", "onLoginFail");
                                result.put("code", error.code);
                                result.put("msg", error.msg);
                                mEventSink.success(result);
                            }
                        });
    }

    /**
     * Does nothing, and sends no event, when the engine is not initialized or is already logged
     * out. Otherwise the result arrives as onLogoutSuccess or onLogoutFail.
     */
    private void logout() {
        if (AliVCIMEngine.instance().isInited()) {
            if (!AliVCIMEngine.instance().isLogout()) {
                // logout
                AliVCIMEngine.instance()
                        .logout(
                                new ImSdkCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // Both null checks are needed because logout can succeed
                                        // without registerMessageListener ever having run.
                                        if (null != messageInterface && null != mMessageListener) {
                                            messageInterface.removeMessageListener(mMessageListener);
                                        }
                                        // Clearing the cached managers forces later calls to fetch
                                        // them again from the engine after the next login.
                                        messageInterface = null;
                                        groupInterface = null;
                                        Map<String, Object> result = new HashMap<>();
                                        result.put("event", "onLogoutSuccess");
                                        mEventSink.success(result);
                                    }

                                    @Override
                                    public void onFailure(com.aliyun.im.common.Error error) {
                                        // On failure the listener and the cached managers are left
                                        // in place.
                                        Map<String, Object> result = new HashMap<>();
                                        result.put("event", "onLogoutFail");
                                        result.put("code", error.code);
                                        result.put("msg", error.msg);
                                        mEventSink.success(result);
                                    }
                                });
            }
        }
    }

    /**
     * Returns early without an event when the engine is not initialized; it replies to Dart only
     * through the method result.
     */
    private void uninit() {
        if (!AliVCIMEngine.instance().isInited()) {
            return;
        }
        // The managers are cleared before unInit, so later calls fetch them from the engine again.
        // The listener fields are kept.
        groupInterface = null;
        messageInterface = null;
        AliVCIMEngine.instance().unInit();
    }

    /**
     * Joins a group through the group manager and reports the outcome as an event.
     */
    private void joinGroup(String groupId) {
        if (null == groupInterface) {
            groupInterface = AliVCIMEngine.instance().getGroupManager();
        }

        ImJoinGroupReq req = new ImJoinGroupReq();
        req.groupId = groupId;
        // The success event reads the group id from the response's group info, while the failure
        // event uses the id that was requested.
        groupInterface.joinGroup(
                req,
                new ImSdkValueCallback<ImJoinGroupRsp>() {
                    @Override
                    public void onSuccess(ImJoinGroupRsp rsp) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("event", "onJoinGroupSuccess");
                        result.put("groupId", rsp.groupInfo.groupId);
                        mEventSink.success(result);
                    }

                    @Override
                    public void onFailure(com.aliyun.im.common.Error error) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("event", "onJoinGroupFail");
                        result.put("groupId", groupId);
                        result.put("code", error.code);
                        result.put("msg", error.msg);
                        mEventSink.success(result);
                    }
                });
    }

    /**
     * Creates the group listener on the first call and attaches it to the group manager. A second
     * call passes the same instance to addGroupListener again.
     */
    private void registerGroupListener() {
        if (null == groupInterface) {
            groupInterface = AliVCIMEngine.instance().getGroupManager();
        }

        if (null == mGroupListener) {
            mGroupListener =
                    new ImGroupListener() {
                        @Override
                        public void onMemberChange(ImGroupMemberChangeInfo info) {
                            Map<String, Object> result = new HashMap<>();
                            result.put("event", "onMemberChange");
                            // Forwards the member count, the pv value and the group id taken from
                            // the change info.
                            result.put("memberCount", info.getMemberCount());
                            result.put("pv", info.getPV());
                            result.put("groupId", info.getGroupId());
                            mEventSink.success(result);
                        }

                        @Override
                        public void onExit(String groupId, int reason) {
                            Map<String, Object> result = new HashMap<>();
                            result.put("event", "onGroupExit");
                            // The exit reason is passed through as the SDK's raw int.
                            result.put("reason", reason);
                            result.put("groupId", groupId);
                            mEventSink.success(result);
                        }

                        @Override
                        public void onMuteChange(String groupId, ImGroupMuteStatus status) {
                            Map<String, Object> result = new HashMap<>();
                            result.put("event", "onGroupMuteChange");
                            // Sends the mute-all flag and the list of muted users under the key
                            // "muteUserList".
                            result.put("muteAll", status.muteAll);
                            result.put("muteUserList", status.muteUserList);
                            result.put("groupId", groupId);
                            mEventSink.success(result);
                        }

                        @Override
                        public void onInfoChange(String groupId, ImGroupInfoStatus status) {
                            // Info changes are only logged; Dart receives no event for them.
                            Log.i(TAG, "onInfoChange info = " + status.toString());
                        }
                    };
        }

        groupInterface.addGroupListener(mGroupListener);
    }

    /**
     * Unlike joinGroup, this first requires the engine to be initialized and logged in. Otherwise
     * it returns without any event, though Dart has already received a null reply.
     */
    private void leaveGroup(String groupId) {
        if ((!AliVCIMEngine.instance().isInited()) || (!AliVCIMEngine.instance().isLogin())) {
            return;
        }

        if (null == groupInterface) {
            groupInterface = AliVCIMEngine.instance().getGroupManager();
        }

        ImLeaveGroupReq req = new ImLeaveGroupReq();
        req.groupId = groupId;
        // Both events echo the requested groupId captured from the parameter, not a value from the
        // SDK.
        groupInterface.leaveGroup(
                req,
                new ImSdkCallback() {
                    @Override
                    public void onSuccess() {
                        Map<String, Object> result = new HashMap<>();
                        result.put("event", "onLeaveGroupSuccess");
                        result.put("groupId", groupId);
                        mEventSink.success(result);
                    }

                    @Override
                    public void onFailure(com.aliyun.im.common.Error error) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("event", "onLeaveGroupFail");
                        result.put("groupId", groupId);
                        result.put("code", error.code);
                        result.put("msg", error.msg);
                        mEventSink.success(result);
                    }
                });
    }

    /**
     * Creates the message listener once and attaches it to the message manager. After logout
     * removes it, Dart must call this again to resume receiving messages.
     */
    private void registerMessageListener() {
        if (null == messageInterface) {
            messageInterface = AliVCIMEngine.instance().getMessageManager();
        }
        if (null == mMessageListener) {
            mMessageListener =
                    new ImMessageListener() {
                        @Override
                        public void onRecvC2cMessage(ImMessage message) {
                            Map<String, Object> result = new HashMap<>();
                            // Incoming-message event names have no "on" prefix, unlike the result
                            // events, so Dart must match these exact strings.
                            result.put("event", "RecvC2cMessage");
                            result.put("messageId", message.messageId);
                            result.put("messageType", message.type);
                            // Sender id and extension are read from message.sender, which is
                            // assumed to be non-null.
                            result.put("userId", message.sender.userId);
                            result.put("userExtension", message.sender.userExtension);
                            result.put("data", message.data);
                            mEventSink.success(result);
                        }

                        @Override
                        public void onRecvGroupMessage(ImMessage message, String groupId) {
                            // only message types in [120001, 260000) are forwarded
                            if (message.type >= 120001
                                    && message.type < 260000) {
                                Map<String, Object> result = new HashMap<>();
                                result.put("event", "RecvGroupMessage");
                                result.put("messageId", message.messageId);
                                result.put("messageType", message.type);
                                result.put("userId", message.sender.userId);
                                result.put("userExtension", message.sender.userExtension);
                                result.put("data", message.data);
                                mEventSink.success(result);
                            }
                        }

                        @Override
                        public void onDeleteGroupMessage(String groupId, String messageId) {
                            // Only the deleted message id is sent; the groupId parameter is not
                            // included.
                            Map<String, Object> result = new HashMap<>();
                            result.put("event", "DeleteGroupMessage");
                            result.put("messageId", messageId);
                            mEventSink.success(result);
                        }
                    };
        }

        messageInterface.addMessageListener(mMessageListener);
    }

    /**
     * Builds a normal-level group message with the Dart type and payload, then reports the
     * server-assigned message id or the failure as an event.
     */
    private void sendGroupMessage(int type, String data, String groupId) {
        ImSendMessageToGroupReq req = new ImSendMessageToGroupReq();  //发群消息
        req.level = ImMessageLevel.NORMAL;
        req.type = type;
        req.data = data;
        req.groupId = groupId;

        // The manager is fetched only after the request is built, and only if login or an earlier
        // call has not cached it.
        if (null == messageInterface) {
            messageInterface = AliVCIMEngine.instance().getMessageManager();
        }

        messageInterface.sendGroupMessage(
                req,       //发送
                new ImSdkValueCallback<ImSendMessageToGroupRsp>() {
                    @Override
                    public void onSuccess(ImSendMessageToGroupRsp rsp) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("event", "onSendGroupMessageSuccess");
                        // The success event carries the message id from the response, so Dart can
                        // match it to its own send.
                        result.put("messageId", rsp.messageId);
                        mEventSink.success(result);
                        Log.i(TAG, "发送群消息成功:" + rsp.messageId);
                    }

                    @Override
                    public void onFailure(com.aliyun.im.common.Error error) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("event", "onSendGroupMessageFail");
                        result.put("code", error.code);
                        result.put("msg", error.msg);
                        mEventSink.success(result);
                        Log.i(TAG, "发送群消息失败" + error.code);
                    }
                });
    }

    /**
     * Sends a one-to-one message. No level is set, so the request keeps its default level.
     */
    private void sendC2CMessage(int type, String data, String receiverId) {
        ImSendMessageToUserReq req = new ImSendMessageToUserReq();
        req.type = type;
        req.data = data;
        req.receiverId = receiverId;

        if (null == messageInterface) {
            messageInterface = AliVCIMEngine.instance().getMessageManager();
        }
        messageInterface.sendC2cMessage(
                req,
                new ImSdkValueCallback<ImSendMessageToUserRsp>() {
                    @Override
                    public void onSuccess(ImSendMessageToUserRsp rsp) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("event", "onSendC2CMessageSuccess");
                        // The id in the success event comes from the SDK response; the receiver id
                        // is not echoed back.
                        result.put("messageId", rsp.messageId);
                        mEventSink.success(result);
                        Log.v(TAG, "发送C2C消息成功: " + rsp.messageId);
                    }

                    @Override
                    public void onFailure(com.aliyun.im.common.Error error) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("event", "onSendC2CMessageFail");
                        result.put("code", error.code);
                        result.put("msg", error.msg);
                        mEventSink.success(result);
                        Log.v(TAG, "发送C2C消息失败:error " + error.code);
                    }
                });
    }

    /**
     * Fetches the group's recent messages and sends them as one RecvListMessage event whose
     * messageList holds a JSON string for each message.
     */
    private void listRecentMessage(String groupId) {
        ImListRecentMessageReq req = new ImListRecentMessageReq();
        req.groupId = groupId;
        if (null == messageInterface) {
            messageInterface = AliVCIMEngine.instance().getMessageManager();
        }
        //获取最近的消息
        messageInterface.listRecentMessage(
                req,
                new ImSdkValueCallback<ImListRecentMessageRsp>() {
                    @Override
                    public void onSuccess(ImListRecentMessageRsp rsp) {
                        // The list is read from the response and iterated directly; an empty list
                        // yields an event with an empty messageList.
                        List<ImMessage> messageList = rsp.getMessageList();
                        Map<String, Object> result = new HashMap<>();
                        result.put("event", "RecvListMessage");
                        List<Object> messageJsonList = new ArrayList<>();
                        for (ImMessage messageItem : messageList) {
                            // Uses the same type range as live group messages, so history and live
                            // delivery show the same kinds. If every message falls outside the
                            // range, Dart still gets the event with an empty list.
                            if (messageItem.type >= 120001
                                    && messageItem.type < 260000) {
                                // Each message is encoded to its own JSON string rather than a
                                // nested map, so Dart has to decode every list element separately.
                                JSONObject messageJson = new JSONObject();
                                try {
                                    messageJson.put("messageId", messageItem.messageId);
                                    messageJson.put("messageType", messageItem.type);
                                    messageJson.put("userId", messageItem.sender.userId);
                                    messageJson.put("userExtension", messageItem.sender.userExtension);
                                    messageJson.put("data", messageItem.data);
                                    messageJsonList.add(messageJson.toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // The list is attached only after the loop, so Dart gets all kept messages
                        // in one event in SDK order.
                        result.put("messageList", messageJsonList);
                        mEventSink.success(result);
                    }

                    @Override
                    public void onFailure(com.aliyun.im.common.Error error) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("event", "RecvListMessageFail");
                        result.put("code", error.code);
                        result.put("msg", error.msg);
                        mEventSink.success(result);
                    }
                });
    }

    /**
     * Deletes one message in a group. Both result events echo the messageId that was requested so
     * Dart can tell which delete finished.
     */
    private void deleteMessage(String messageId, String groupId) {
        ImDeleteMessageReq req = new ImDeleteMessageReq();
        req.groupId = groupId;
        req.messageId = messageId;
        if (null == messageInterface) {
            messageInterface = AliVCIMEngine.instance().getMessageManager();
        }
        messageInterface.deleteMessage(
                req,
                new ImSdkCallback() {
                    @Override
                    public void onSuccess() {
                        Map<String, Object> result = new HashMap<>();
                        result.put("event", "onDelMessageSuccess");
                        result.put("messageId", messageId);
                        mEventSink.success(result);
                    }

                    @Override
                    public void onFailure(com.aliyun.im.common.Error error) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("event", "onDelMessageFail");
                        result.put("messageId", messageId);
                        result.put("code", error.code);
                        result.put("msg", error.msg);
                        mEventSink.success(result);
                    }
                });
    }

    /**
     * Mutes the whole group and reports the outcome with the requested groupId.
     */
    private void muteAll(String groupId) {
        if (null == groupInterface) {
            groupInterface = AliVCIMEngine.instance().getGroupManager();
        }
        ImMuteAllReq req = new ImMuteAllReq();
        req.groupId = groupId;
        groupInterface.muteAll(
                req,
                new ImSdkCallback() {
                    @Override
                    public void onSuccess() {
                        Map<String, Object> result = new HashMap<>();
                        result.put("event", "onMuteAllSuccess");
                        result.put("groupId", groupId);
                        mEventSink.success(result);
                    }

                    @Override
                    public void onFailure(com.aliyun.im.common.Error error) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("event", "onMuteAllFail");
                        result.put("groupId", groupId);
                        result.put("code", error.code);
                        result.put("msg", error.msg);
                        mEventSink.success(result);
                    }
                });
    }

    /**
     * Reverses muteAll through the SDK's cancelMuteAll, with events of the same shape.
     */
    private void unMuteAll(String groupId) {
        if (null == groupInterface) {
            groupInterface = AliVCIMEngine.instance().getGroupManager();
        }
        ImCancelMuteAllReq req = new ImCancelMuteAllReq();
        req.groupId = groupId;
        groupInterface.cancelMuteAll(
                req,
                new ImSdkCallback() {
                    @Override
                    public void onSuccess() {
                        Map<String, Object> result = new HashMap<>();
                        result.put("event", "onUnMuteAllSuccess");
                        result.put("groupId", groupId);
                        mEventSink.success(result);
                    }

                    @Override
                    public void onFailure(com.aliyun.im.common.Error error) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("event", "onUnMuteAllFail");
                        result.put("groupId", groupId);
                        result.put("code", error.code);
                        result.put("msg", error.msg);
                        mEventSink.success(result);
                    }
                });
    }

    /**
     * Mutes a single user by putting userId as the only entry of the request's user list.
     */
    private void muteUser(String groupId, String userId, String userExtension) {
        if (null == groupInterface) {
            groupInterface = AliVCIMEngine.instance().getGroupManager();
        }
        ImMuteUserReq req = new ImMuteUserReq();
        req.groupId = groupId;
        // userExtension is not sent to the SDK; it is only echoed back in both result events.
        req.userList.add(userId);
        groupInterface.muteUser(
                req,
                new ImSdkCallback() {
                    @Override
                    public void onSuccess() {
                        Map<String, Object> result = new HashMap<>();
                        result.put("event", "onMuteUserSuccess");
                        result.put("groupId", groupId);
                        result.put("userId", userId);
                        result.put("userExtension", userExtension);
                        mEventSink.success(result);
                    }

                    @Override
                    public void onFailure(com.aliyun.im.common.Error error) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("event", "onMuteUserFail");
                        result.put("groupId", groupId);
                        result.put("userId", userId);
                        result.put("userExtension", userExtension);
                        result.put("code", error.code);
                        result.put("msg", error.msg);
                        mEventSink.success(result);
                    }
                });
    }

    /**
     * Mirror of muteUser using cancelMuteUser, again with a one-entry user list.
     */
    private void unMuteUser(String groupId, String userId, String userExtension) {
        if (null == groupInterface) {
            groupInterface = AliVCIMEngine.instance().getGroupManager();
        }
        ImCancelMuteUserReq req = new ImCancelMuteUserReq();
        req.groupId = groupId;
        // As in muteUser, only the user id goes into the request; groupId and userExtension are
        // echoed back to Dart.
        req.userList.add(userId);
        groupInterface.cancelMuteUser(
                req,
                new ImSdkCallback() {
                    @Override
                    public void onSuccess() {
                        Map<String, Object> result = new HashMap<>();
                        result.put("event", "onUnMuteUserSuccess");
                        result.put("groupId", groupId);
                        result.put("userId", userId);
                        result.put("userExtension", userExtension);
                        mEventSink.success(result);
                    }

                    @Override
                    public void onFailure(com.aliyun.im.common.Error error) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("event", "onUnMuteUserFail");
                        result.put("groupId", groupId);
                        result.put("userId", userId);
                        result.put("userExtension", userExtension);
                        result.put("code", error.code);
                        result.put("msg", error.msg);
                        mEventSink.success(result);
                    }
                });
    }

    /**
     * Queries the group's mute state and reports it with the requested groupId.
     */
    private void listMuteUsers(String groupId) {
        if (null == groupInterface) {
            groupInterface = AliVCIMEngine.instance().getGroupManager();
        }
        ImListMuteUsersReq req = new ImListMuteUsersReq();
        req.groupId = groupId;
        groupInterface.listMuteUsers(
                req,
                new ImSdkValueCallback<ImListMuteUsersRsp>() {
                    @Override
                    public void onSuccess(ImListMuteUsersRsp rsp) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("event", "onListMuteUsersSuccess");
                        result.put("groupId", groupId);
                        // Returns the mute-all flag and the muted list under the key "muteUsers",
                        // which differs from the "muteUserList" key in onGroupMuteChange, so Dart
                        // must read each event's own key.
                        result.put("muteAll", rsp.muteAll);
                        result.put("muteUsers", rsp.muteUserList);
                        mEventSink.success(result);
                    }

                    @Override
                    public void onFailure(com.aliyun.im.common.Error error) {
                        Map<String, Object> result = new HashMap<>();
                        result.put("event", "onListMuteUsersFail");
                        result.put("groupId", groupId);
                        result.put("code", error.code);
                        result.put("msg", error.msg);
                        mEventSink.success(result);
                    }
                });
    }
}
