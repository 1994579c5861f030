package com.aliyun.im.interaction;

/**
 * 查询群成员请求
 */
public final class ImListGroupUserReq {
}
