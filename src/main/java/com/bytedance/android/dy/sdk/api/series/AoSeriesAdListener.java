/*
 * Callbacks for ad events: show, bar click, skip, completion, close, load and video errors, and
 * reward arrival with a Bundle.
 */
package com.bytedance.android.dy.sdk.api.series;

import android.os.Bundle;

public interface AoSeriesAdListener {
    void onAdClose();

    void onAdShow();

    void onAdVideoBarClick();

    void onLoadRewardVideoError();

    void onRewardArrived(boolean z, int i, int i2, int i3, Bundle bundle);

    void onSkippedVideo();

    void onVideoComplete();

    void onVideoError();
}
