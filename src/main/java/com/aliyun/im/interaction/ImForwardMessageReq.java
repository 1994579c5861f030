/*
 * An immutable pair of the receiver id and the string data to forward, both set once in the
 * constructor.
 */
package com.aliyun.im.interaction;

/**
 * 转发消息请求
 */
public final class ImForwardMessageReq {
    private final String receiverId;
    private final String data;

    public ImForwardMessageReq(String receiverId, String data) {
        this.receiverId = receiverId;
        this.data = data;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getData() {
        return data;
    }
}
