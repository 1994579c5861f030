/*
 * Identifies a message to delete by its group id and message id, with an optional attachment
 * access key.
 */
package com.aliyun.im.interaction;

public final class ImDeleteMessageReq {

    /**
     * 删除的消息所在的群 Id
     */
    public String groupId = "";

    /**
     * 删除的消息 Id
     */
    public String messageId = "";

    /**
     * 消息中附件的 AccessKey，可选。
     */
    public String accessKey;

    /**
     * Leaves accessKey null, whereas the two-argument constructor sets it to an empty string
     * through the three-argument one.
     */
    public ImDeleteMessageReq() {
    }

    public ImDeleteMessageReq(String groupId, String messageId) {
        this(groupId, messageId, "");
    }

    public ImDeleteMessageReq(String groupId, String messageId, String accessKey) {
        this.groupId = groupId;
        this.messageId = messageId;
        this.accessKey = accessKey;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * accessKey is left out of this text.
     */
    @Override
    public String toString() {
        return "ImDeleteMessageReq{" +
                "groupId=" + groupId +
                ",messageId=" + messageId +
                "}";
    }
}
