package com.aliyun.im.interaction;

/**
 * 转发消息返回
 */
public final class ImForwardMessageRsp {
}
