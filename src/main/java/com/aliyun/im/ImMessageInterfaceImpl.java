/*
 * Adapts the app-facing message API onto the message manager obtained from ImInterface. Each
 * request method forwards its request (whole, or unpacked into fields) to the manager with an
 * anonymous callback that relays success or failure to the caller's callback through
 * CallbackPoster. Incoming message events reach app listeners through ListenerWrapper, which
 * reposts each event through MainThreadPoster. A LoadingCache keeps one wrapper per app listener,
 * so removing a listener hands the manager the same wrapper object that adding it registered.
 */
package com.aliyun.im;

import com.aliyun.im.common.Error;
import com.aliyun.im.internal.CallbackPoster;
import com.aliyun.im.internal.MainThreadPoster;
import com.aliyun.im.interaction.ImCreateStreamMessageReq;
import com.aliyun.im.interaction.ImDeleteMessageReq;
import com.aliyun.im.interaction.ImForwardMessageReq;
import com.aliyun.im.interaction.ImForwardMessageRsp;
import com.aliyun.im.interaction.ImInterface;
import com.aliyun.im.interaction.ImListHistoryMessageReq;
import com.aliyun.im.interaction.ImListHistoryMessageRsp;
import com.aliyun.im.interaction.ImListMessageReq;
import com.aliyun.im.interaction.ImListMessageRsp;
import com.aliyun.im.interaction.ImListRecentMessageReq;
import com.aliyun.im.interaction.ImListRecentMessageRsp;
import com.aliyun.im.interaction.ImMessage;
import com.aliyun.im.interaction.ImMessageListener;
import com.aliyun.im.interaction.ImRejectStreamMessageReq;
import com.aliyun.im.interaction.ImSdkCallback;
import com.aliyun.im.interaction.ImSdkValueCallback;
import com.aliyun.im.interaction.ImSendMessageToGroupReq;
import com.aliyun.im.interaction.ImSendMessageToGroupRsp;
import com.aliyun.im.interaction.ImSendMessageToUserReq;
import com.aliyun.im.interaction.ImSendMessageToUserRsp;
import com.aliyun.im.interaction.ImStreamSenderWrapper;
import com.aliyun.im.interaction.stream.ImStreamMessage;
import com.aliyun.im.interaction.stream.ImStreamSender;

class ImMessageInterfaceImpl implements AliVCIMMessageInterface {
    /**
     * The manager is fetched again through getMessageManager() on every call rather than being
     * stored here.
     */
    private ImInterface imInterface;
    /**
     * Maps each app listener to its wrapper, keyed by the listener's equals and hashCode; an entry
     * lives from the first add until removeMessageListener.
     */
    private LoadingCache<ImMessageListener, ListenerWrapper> listenerWrappers;

    ImMessageInterfaceImpl(ImInterface imInterface) {
        this.imInterface = imInterface;
        // The loader never returns null, so get always yields a wrapper and stores it on first
        // use.
        this.listenerWrappers = new LoadingCache<>(listener -> {
            return new ListenerWrapper(listener);
        });
    }

    @Override
    public void addMessageListener(ImMessageListener listener) {
        // A null listener is ignored, so no wrapper is created or registered.
        if (null == listener) {
            return;
        }

        // Adding the same listener again reuses the cached wrapper, so the manager receives the
        // identical object a second time rather than a new one.
        ListenerWrapper wrapper = listenerWrappers.get(listener);
        imInterface.getMessageManager().addMessageListener(wrapper);
    }

    @Override
    public void createStreamMessage(ImCreateStreamMessageReq req, ImSdkValueCallback<ImStreamSender> callback) {
        // The request's listener may be null; of its events only onStreamEnd is relayed here.
        final ImStreamSender.OnStreamListener listener = req.getListener();
        // This replacement listener goes to the manager so the end event is reposted through
        // MainThreadPoster instead of being called directly from the manager; with no app listener
        // the event is dropped.
        ImStreamSender.OnStreamListener streamListener = new ImStreamSender.OnStreamListener() {
            @Override
            public void onStreamEnd(String streamId, int errorCode, int stateCode, String respondTraceCtx) {
                if (listener != null) {
                    MainThreadPoster.post(() -> {
                        listener.onStreamEnd(streamId, errorCode, stateCode, respondTraceCtx);
                    });
                }
            }
        };
        // Receiver type and data type are converted to their int values because the manager takes
        // raw ints; req must not be null, since its getters are called directly.
        imInterface.getMessageManager().createStreamMessage(req.getReceiverId(), streamListener, req.getReceiverType().getValue(), req.getDataType().getValue(), new ImSdkValueCallback<ImStreamSender>() {
            @Override
            public void onSuccess(ImStreamSender imStreamSender) {
                // The raw sender from the manager is wrapped in ImStreamSenderWrapper before the
                // app callback receives it.
                CallbackPoster.postValueSuccess(callback, new ImStreamSenderWrapper(imStreamSender));
            }

            @Override
            public void onFailure(Error error) {
                CallbackPoster.postValueFailure(callback, error);
            }
        });
    }

    @Override
    public void deleteMessage(ImDeleteMessageReq req, ImSdkCallback callback) {
        // The request object is passed through unchanged, and both outcomes go to the caller via
        // CallbackPoster.
        imInterface.getMessageManager().deleteMessage(req, new ImSdkCallback() {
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
    public void forwardCustomMessage(ImForwardMessageReq req, ImSdkValueCallback<ImForwardMessageRsp> callback) {
        // Only the receiver ID and the data are taken from the request; the response object is
        // passed on unchanged.
        imInterface.getMessageManager().forwardCustomMessage(req.getReceiverId(), req.getData(), new ImSdkValueCallback<ImForwardMessageRsp>() {
            @Override
            public void onSuccess(ImForwardMessageRsp response) {
                CallbackPoster.postValueSuccess(callback, response);
            }

            @Override
            public void onFailure(Error error) {
                CallbackPoster.postValueFailure(callback, error);
            }
        });
    }

    @Override
    public void listHistoryMessage(ImListHistoryMessageReq req, ImSdkValueCallback<ImListHistoryMessageRsp> callback) {
        // The same relay pattern as the other list calls: the whole request goes to the manager,
        // and the response or error goes to the caller via CallbackPoster.
        imInterface.getMessageManager().listHistoryMessage(req, new ImSdkValueCallback<ImListHistoryMessageRsp>() {
            @Override
            public void onSuccess(ImListHistoryMessageRsp response) {
                CallbackPoster.postValueSuccess(callback, response);
            }

            @Override
            public void onFailure(Error error) {
                CallbackPoster.postValueFailure(callback, error);
            }
        });
    }

    @Override
    public void listMessage(ImListMessageReq req, ImSdkValueCallback<ImListMessageRsp> callback) {
        imInterface.getMessageManager().listMessage(req, new ImSdkValueCallback<ImListMessageRsp>() {
            @Override
            public void onSuccess(ImListMessageRsp response) {
                CallbackPoster.postValueSuccess(callback, response);
            }

            @Override
            public void onFailure(Error error) {
                CallbackPoster.postValueFailure(callback, error);
            }
        });
    }

    @Override
    public void listRecentMessage(ImListRecentMessageReq req, ImSdkValueCallback<ImListRecentMessageRsp> callback) {
        imInterface.getMessageManager().listRecentMessage(req, new ImSdkValueCallback<ImListRecentMessageRsp>() {
            @Override
            public void onSuccess(ImListRecentMessageRsp response) {
                CallbackPoster.postValueSuccess(callback, response);
            }

            @Override
            public void onFailure(Error error) {
                CallbackPoster.postValueFailure(callback, error);
            }
        });
    }

    @Override
    public void rejectStreamMessage(ImRejectStreamMessageReq req, ImSdkCallback callback) {
        // The message ID, receiver type as an int, reject code and reject message are unpacked
        // from the request for the manager.
        imInterface.getMessageManager().rejectStreamMessage(req.getMessageId(), req.getReceiverType().getValue(), req.getRejectCode(), req.getRejectMsg(), new ImSdkCallback() {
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
    public void removeMessageListener(ImMessageListener listener) {
        if (null == listener) {
            return;
        }

        // Removing the cache entry first means a later add of this listener builds a fresh
        // wrapper.
        ListenerWrapper wrapper = listenerWrappers.remove(listener);
        // There is no wrapper when the listener was never added or was already removed, and the
        // manager is not called then.
        if (null == wrapper) {
            return;
        }

        imInterface.getMessageManager().removeMessageListener(wrapper);
    }

    @Override
    public void sendC2cMessage(ImSendMessageToUserReq req, ImSdkValueCallback<ImSendMessageToUserRsp> callback) {
        imInterface.getMessageManager().sendC2cMessage(req, new ImSdkValueCallback<ImSendMessageToUserRsp>() {
            @Override
            public void onSuccess(ImSendMessageToUserRsp response) {
                CallbackPoster.postValueSuccess(callback, response);
            }

            @Override
            public void onFailure(Error error) {
                CallbackPoster.postValueFailure(callback, error);
            }
        });
    }

    @Override
    public void sendGroupMessage(ImSendMessageToGroupReq req, ImSdkValueCallback<ImSendMessageToGroupRsp> callback) {
        imInterface.getMessageManager().sendGroupMessage(req, new ImSdkValueCallback<ImSendMessageToGroupRsp>() {
            @Override
            public void onSuccess(ImSendMessageToGroupRsp response) {
                CallbackPoster.postValueSuccess(callback, response);
            }

            @Override
            public void onFailure(Error error) {
                CallbackPoster.postValueFailure(callback, error);
            }
        });
    }

    /**
     * Registered with the manager in place of the app listener; each event's arguments are
     * captured in a lambda and delivered later through MainThreadPoster, and nothing is returned
     * to the manager.
     */
    class ListenerWrapper implements ImMessageListener {
        private ImMessageListener listener;

        public ListenerWrapper(ImMessageListener listener) {
            this.listener = listener;
        }

        @Override
        public void onDeleteGroupMessage(String groupId, String messageId) {
            if (listener != null) {
                MainThreadPoster.post(() -> {
                    if (listener != null) {
                        listener.onDeleteGroupMessage(groupId, messageId);
                    }
                });
            }
        }

        @Override
        public void onReceiveStreamMessage(ImStreamMessage message) {
            if (listener != null) {
                MainThreadPoster.post(() -> {
                    if (listener != null) {
                        listener.onReceiveStreamMessage(message);
                    }
                });
            }
        }

        @Override
        public void onRecvC2cMessage(ImMessage message) {
            if (listener != null) {
                MainThreadPoster.post(() -> {
                    if (listener != null) {
                        listener.onRecvC2cMessage(message);
                    }
                });
            }
        }

        @Override
        public void onRecvGroupMessage(ImMessage message, String groupId) {
            if (listener != null) {
                MainThreadPoster.post(() -> {
                    if (listener != null) {
                        listener.onRecvGroupMessage(message, groupId);
                    }
                });
            }
        }

        /**
         * The stream ID, data size, end code and description are passed through unchanged.
         */
        @Override
        public void onStreamMessageEnd(String streamId, int dataSize, int endCode, String endDesc) {
            if (listener != null) {
                MainThreadPoster.post(() -> {
                    if (listener != null) {
                        listener.onStreamMessageEnd(streamId, dataSize, endCode, endDesc);
                    }
                });
            }
        }
    }
}
