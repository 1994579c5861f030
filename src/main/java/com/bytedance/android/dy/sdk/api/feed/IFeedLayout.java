/*
 * Adds to the inherited lifecycle callbacks the feed's root view, a hidden-state switch and two
 * back-press handlers that each return a boolean.
 */
package com.bytedance.android.dy.sdk.api.feed;

import android.view.View;

import com.bytedance.android.dy.sdk.api.feed.api.ILifeCycleInterface;

public interface IFeedLayout extends ILifeCycleInterface {
    /**
     * 获取视图
     */
    View getView();

    /**
     * 分发页面显隐控制
     *
     * @param hidden false：显示 true：隐藏
     */
    void deliverHiddenChanged(boolean hidden);

    /**
     * 返回键处理
     */
    boolean onBackPressed();


    boolean onActivityBackPressed();

}
