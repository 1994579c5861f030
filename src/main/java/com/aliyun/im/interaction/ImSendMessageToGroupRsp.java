/*
 * The result of a group send, carrying the new message id.
 */
package com.aliyun.im.interaction;

/**
 * 发送群消息返回
 */
public final class ImSendMessageToGroupRsp {
    public String messageId = "";
}
