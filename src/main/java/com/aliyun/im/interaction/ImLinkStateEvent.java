package com.aliyun.im.interaction;

/**
 * 链路状态事件
 */
public final class ImLinkStateEvent {
}
