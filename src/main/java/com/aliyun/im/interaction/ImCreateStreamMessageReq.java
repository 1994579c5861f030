/*
 * An immutable request for opening a stream message. It holds who receives the stream, whether
 * that id names a user or a group, the payload type, and the listener that gets the stream's
 * callbacks. All four values are fixed in the constructor and are only read back through getters.
 */
package com.aliyun.im.interaction;

import com.aliyun.im.interaction.stream.ImStreamSender;

/**
 * 创建流消息请求
 */
public final class ImCreateStreamMessageReq {
    private final String receiverId;
    private final ImStreamReceiverType receiverType;
    private final ImStreamDataType dataType;
    private final ImStreamSender.OnStreamListener listener;

    public ImCreateStreamMessageReq(String receiverId, ImStreamReceiverType receiverType, ImStreamDataType dataType, ImStreamSender.OnStreamListener listener) {
        this.receiverId = receiverId;
        this.receiverType = receiverType;
        this.dataType = dataType;
        this.listener = listener;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public ImStreamReceiverType getReceiverType() {
        return receiverType;
    }

    public ImStreamDataType getDataType() {
        return dataType;
    }

    public ImStreamSender.OnStreamListener getListener() {
        return listener;
    }
}
