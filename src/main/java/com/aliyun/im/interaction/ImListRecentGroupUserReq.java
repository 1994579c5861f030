package com.aliyun.im.interaction;

/**
 * 查询最近群成员请求
 */
public final class ImListRecentGroupUserReq {
}
