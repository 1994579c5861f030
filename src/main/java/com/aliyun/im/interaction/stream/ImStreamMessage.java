package com.aliyun.im.interaction.stream;

/**
 * 收到的流消息
 */
public final class ImStreamMessage {
}
