package com.aliyun.im.interaction;

/**
 * 查询群组返回
 */
public final class ImQueryGroupRsp {
}
