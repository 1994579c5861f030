/*
 * Embedded broadcast view that exposes its View plus lifecycle methods for its holder to drive.
 */
package com.bytedance.android.openlive.broadcast.api;

import android.view.View;

/**
 * 直播间操作接口
 */
public interface ILiveOuterBroadcastView {
    View getView();
    void onCreate();
    void onResume();
    void onStop();
    void onDestroy();
    void onStarted();
}
