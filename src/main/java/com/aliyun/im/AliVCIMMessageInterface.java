package com.aliyun.im;

import com.aliyun.im.interaction.ImCreateStreamMessageReq;
import com.aliyun.im.interaction.ImDeleteMessageReq;
import com.aliyun.im.interaction.ImForwardMessageReq;
import com.aliyun.im.interaction.ImForwardMessageRsp;
import com.aliyun.im.interaction.ImListHistoryMessageReq;
import com.aliyun.im.interaction.ImListHistoryMessageRsp;
import com.aliyun.im.interaction.ImListMessageReq;
import com.aliyun.im.interaction.ImListMessageRsp;
import com.aliyun.im.interaction.ImListRecentMessageReq;
import com.aliyun.im.interaction.ImListRecentMessageRsp;
import com.aliyun.im.interaction.ImMessageListener;
import com.aliyun.im.interaction.ImRejectStreamMessageReq;
import com.aliyun.im.interaction.ImSdkCallback;
import com.aliyun.im.interaction.ImSdkValueCallback;
import com.aliyun.im.interaction.ImSendMessageToGroupReq;
import com.aliyun.im.interaction.ImSendMessageToGroupRsp;
import com.aliyun.im.interaction.ImSendMessageToUserReq;
import com.aliyun.im.interaction.ImSendMessageToUserRsp;
import com.aliyun.im.interaction.stream.ImStreamSender;

/**
 * Description: SDK消息对外接口
 */
public interface AliVCIMMessageInterface {
    /**
     * 添加消息回调。
     */
    void addMessageListener(ImMessageListener listener);

    /**
     * 移除消息回调。
     */
    void removeMessageListener(ImMessageListener listener);

    /**
     * 发送单聊消息
     */
    void sendC2cMessage(ImSendMessageToUserReq req, ImSdkValueCallback<ImSendMessageToUserRsp> callback);

    /**
     * 发送群消息
     */
    void sendGroupMessage(ImSendMessageToGroupReq req, ImSdkValueCallback<ImSendMessageToGroupRsp> callback);

    /**
     * 查询消息
     */
    void listMessage(ImListMessageReq req, ImSdkValueCallback<ImListMessageRsp> callback);

    /**
     * 查询历史消息
     */
    void listHistoryMessage(ImListHistoryMessageReq req, ImSdkValueCallback<ImListHistoryMessageRsp> callback);

    /**
     * 查询最近翻页消息
     */
    void listRecentMessage(ImListRecentMessageReq req, ImSdkValueCallback<ImListRecentMessageRsp> callback);

    /**
     * 删除消息实例
     */
    void deleteMessage(ImDeleteMessageReq req, ImSdkCallback callback);

    /**
     * 转发消息
     */
    void forwardCustomMessage(ImForwardMessageReq req, ImSdkValueCallback<ImForwardMessageRsp> callback);

    /**
     * 创建流消息
     */
    void createStreamMessage(ImCreateStreamMessageReq req, ImSdkValueCallback<ImStreamSender> callback);

    /**
     * 拒绝加入的流消息
     * @param req 消息
     */
    void rejectStreamMessage(ImRejectStreamMessageReq req, ImSdkCallback callback);
}
