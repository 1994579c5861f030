package com.aliyun.im.interaction;

/**
 * 查询消息请求
 */
public final class ImListMessageReq {
}
