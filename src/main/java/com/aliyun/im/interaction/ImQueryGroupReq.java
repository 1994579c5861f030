package com.aliyun.im.interaction;

/**
 * 查询群组请求
 */
public final class ImQueryGroupReq {
}
