/*
 * A one-method sink for integer app events, such as AppLifecycleListener's foreground and
 * background codes.
 */
package com.aliyun.im;

/**
 * 应用事件（前后台切换、网络变化）的接收方
 */
public interface AppEventListener {
    void notifyAppEvent(int event);
}
