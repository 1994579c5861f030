/*
 * A group message request; level defaults to NORMAL, type to 0, and the strings to empty.
 */
package com.aliyun.im.interaction;

/**
 * 发送群消息请求
 */
public final class ImSendMessageToGroupReq {
    public String groupId = "";
    public int type = 0;
    public String data = "";
    public ImMessageLevel level = ImMessageLevel.NORMAL;
}
