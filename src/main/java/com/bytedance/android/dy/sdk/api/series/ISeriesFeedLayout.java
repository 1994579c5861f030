/*
 * View contract for a series feed, extending the lifecycle interface with hidden-state changes and
 * two back-press methods returning booleans.
 */
package com.bytedance.android.dy.sdk.api.series;

import android.view.View;

import com.bytedance.android.dy.sdk.api.feed.api.ILifeCycleInterface;

public interface ISeriesFeedLayout extends ILifeCycleInterface {
    void deliverHiddenChanged(boolean hidden);

    View getView();

    boolean onActivityBackPressed();

    boolean onBackPressed();
}
