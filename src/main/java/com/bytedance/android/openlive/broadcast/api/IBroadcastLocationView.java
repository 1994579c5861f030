package com.bytedance.android.openlive.broadcast.api;

import android.view.View;

/**
 * 开播Dialog，最近位置预览层，一般悬浮显示
 */
public interface IBroadcastLocationView {
    /**
     * 获取View
     */
    View getView();

    /**
     * 释放View占用的相关资源
     */
    void release();
}
