/*
 * The result of a one-to-one send, carrying the new message id.
 */
package com.aliyun.im.interaction;

/**
 * 发送单聊消息返回
 */
public final class ImSendMessageToUserRsp {
    public String messageId = "";
}
