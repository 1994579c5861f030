/*
 * An immutable request to reject an incoming stream message. It holds the message id, whether the
 * message came to a user or a group, and a numeric code and text for the reason. All values are
 * fixed at construction and read back through getters.
 */
package com.aliyun.im.interaction;

/**
 * 拒绝流消息请求
 */
public final class ImRejectStreamMessageReq {
    private final String messageId;
    private final ImStreamReceiverType receiverType;
    private final int rejectCode;
    private final String rejectMsg;

    public ImRejectStreamMessageReq(String messageId, ImStreamReceiverType receiverType, int rejectCode, String rejectMsg) {
        this.messageId = messageId;
        this.receiverType = receiverType;
        this.rejectCode = rejectCode;
        this.rejectMsg = rejectMsg;
    }

    public String getMessageId() {
        return messageId;
    }

    public ImStreamReceiverType getReceiverType() {
        return receiverType;
    }

    public int getRejectCode() {
        return rejectCode;
    }

    public String getRejectMsg() {
        return rejectMsg;
    }
}
