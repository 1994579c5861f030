/*
 * A message with an id, an integer type, a sender and string data, all starting as empty values.
 */
package com.aliyun.im.interaction;

/**
 * 消息
 */
public final class ImMessage {
    public String messageId = "";
    public int type = 0;
    public ImUser sender = new ImUser();
    public String data = "";
}
