/*
 * A one-to-one message request holding the receiver id, an integer type and string data.
 */
package com.aliyun.im.interaction;

/**
 * 发送单聊消息请求
 */
public final class ImSendMessageToUserReq {
    public String receiverId = "";
    public int type = 0;
    public String data = "";
}
