package com.aliyun.im.interaction;

import java.util.ArrayList;

/**
 * SDK回调
 */
public interface ImSdkListener {

    /**
     * 网络连接成功回调
     */
    void onConnectSuccess();

    /**
     * 网络连接中回调
     */
    void onConnecting();

    /**
     * 网络断开连接回调
     * @param reason 网络断开错误码
     */
    void onDisconnect(int reason);

    /**
     * 网络重连成功回调
     * @param joinGroups 加入的群列表
     */
    void onReconnectSuccess(ArrayList<ImGroupInfo> joinGroups);

    /**
     * 网络连接失败回调
     * @param error 错误码
     */
    void onConnectFailed(com.aliyun.im.common.Error error);

    /**
     * token过期回调
     */
    void onTokenExpired(ImTokenCallback callback);

    /**
     * 链路状态事件回调
     */
    default void onLinkStateEvent(ImLinkStateEvent event) {}
}
