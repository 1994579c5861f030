package com.aliyun.im.interaction;

/**
 * 查询历史消息请求
 */
public final class ImListHistoryMessageReq {
}
