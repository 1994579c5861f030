/*
 * Single hook that shows an ad from an Activity, reporting events to a listener.
 */
package com.bytedance.android.dy.sdk.api.series;

import android.app.Activity;

public interface AoSeriesAdShow {
    void showAd(Activity activity, AoSeriesAdListener aoSeriesAdListener);
}
