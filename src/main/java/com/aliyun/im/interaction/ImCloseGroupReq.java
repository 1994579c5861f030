package com.aliyun.im.interaction;

/**
 * 关闭群组请求
 */
public final class ImCloseGroupReq {
}
