package com.bytedance.android.dy.sdk.platform;

public interface PluginStateListener {

    /**
     * 插件安装状态回调
     *
     * @param state 安装状态
     * @param msg   附加信息
     */
    void onPluginStateChanged(int state, String msg);
}
