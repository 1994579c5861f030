package com.aliyun.im;

import android.content.Context;

import com.aliyun.im.interaction.ImLoginReq;
import com.aliyun.im.interaction.ImSdkCallback;
import com.aliyun.im.interaction.ImSdkConfig;
import com.aliyun.im.interaction.ImSdkListener;

/**
 * Description: SDK对外接口
 */
public interface AliVCIMInterface {
    /**
     * 获取当前的 userId
     */
    String getCurrentUserId();

    /**
     * 获取 Message Manager实例，通过这个实例设置消息监听以及发送消息
     */
    AliVCIMMessageInterface getMessageManager();

    /**
     * 获取 AliVCIMGroupInterface 实例，通过实例来管理用户组
     */
    AliVCIMGroupInterface getGroupManager();

    /**
     * 获取 IAliVCIMAttachmentManager 实例，通过实例来管理文件附件
     */
    IAliVCIMAttachmentManager GetAttachmentManager();

    /**
     * 初始化 AliVCIMEngine
     */
    int init(Context context, ImSdkConfig config);

    /**
     * 反初始化并销毁引擎
     */
    int unInit();

    /**
     * 添加回调监听，会在主线程收发事件
     */
    void addSdkListener(ImSdkListener listener);

    /**
     * 移除回调监听
     */
    void removeSdkListener(ImSdkListener listener);

    /**
     * 是否初始化完成
     */
    boolean isInited();

    /**
     * 是否登录
     */
    boolean isLogin();

    /**
     * 是否没有登录
     */
    boolean isLogout();

    /**
     * 登录
     * @param callback 通过回调获取登录结果。
     */
    void login(ImLoginReq req, ImSdkCallback callback);

    /**
     * 退出登录
     */
    void logout(ImSdkCallback callback);

}
