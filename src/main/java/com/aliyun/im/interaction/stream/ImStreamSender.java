package com.aliyun.im.interaction.stream;

import com.aliyun.im.interaction.ImAttachment;

import java.util.ArrayList;

/**
 * 华映平台提供的流标发送功能
 */
public interface ImStreamSender {
    /**
     * 取消此次请求（内部会回调{@link OnStreamListener#onStreamEnd(String, int, int, String)}通知）
     */
    void cancel();

    /**
     * 取消此次请求
     *
     * @param errCode 华映平台提供的错误类型
     * @param errMsg  错误说明
     */
    void cancel(byte errCode, String errMsg);

    /**
     * 获取流标ID，用于唯一识别流标
     *
     * @return 流标ID
     */
    String getStreamId();

    /**
     * 发送Byte类型数据
     *
     * @param payload  数据
     * @param len      此次发送的数据长度
     * @param isFinish 是否发送完成，true，则传输完成，后续多次调用会返回错误
     * @return 返回0表示发送成功，否则为错误码
     */
    int sendByteData(byte[] payload, int len, boolean isFinish);

    /**
     * 发送Byte类型数据，包含时间戳数据（用于音频场景）
     *
     * @param payload     数据
     * @param len         此次发送的数据长度
     * @param attachments 时间戳数据
     * @param isFinish    是否发送完成，true，则传输完成，后续多次调用会返回错误
     * @return 返回0表示发送成功，否则为错误码
     */
    int sendByteDataWithAttachments(byte[] payload, int len, ArrayList<ImAttachment> attachments, boolean isFinish);

    /**
     * 操作流标回调合集
     */
    interface OnStreamListener {
        /**
         * 华映平台传输流标完成
         *
         * @param streamId        流标ID
         * @param errorCode       错误码（内部SDK定义的错误类型，如，网络断开，服务器error等）
         * @param stateCode       服务器返回的错误码(含义服务器定义，详细需要联系服务器获取)
         * @param respondTraceCtx 华映平台统一追踪
         */
        void onStreamEnd(String streamId, int errorCode, int stateCode, String respondTraceCtx);
    }
}
