package com.aliyun.im.interaction;

import com.aliyun.im.interaction.stream.ImStreamMessage;

/**
 * IM 消息回调
 */
public interface ImMessageListener {

    /**
     * 删除群消息回调
     *
     * @param groupId
     * @param messageId
     */
    void onDeleteGroupMessage(String groupId, String messageId);

    /**
     * c2c消息回调
     *
     * @param message 消息
     */
    void onRecvC2cMessage(ImMessage message);

    /**
     * 群消息回调
     *
     * @param message 消息
     * @param groupId 群id
     */
    void onRecvGroupMessage(ImMessage message, String groupId);

    /**
     * 接受到流消息回调
     *
     * @param streamMessage 消息
     */
    default void onReceiveStreamMessage(ImStreamMessage streamMessage) {

    }

    /**
     * 流消息发送或者接收结束回调
     *
     * @param streamId    流id
     * @param messageType 消息类型
     * @param code        结束类型
     * @param reason      结束原因
     */
    default void onStreamMessageEnd(String streamId, int messageType, int code, String reason) {

    }
}
