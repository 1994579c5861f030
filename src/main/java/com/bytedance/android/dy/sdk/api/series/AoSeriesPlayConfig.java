/*
 * Host-supplied settings for series playback: lock and unlock counts per series, host user id, a
 * pay dialog view with its result callback, whether that dialog shows automatically, and ad
 * display.
 */
package com.bytedance.android.dy.sdk.api.series;

import android.app.Activity;
import android.util.Pair;
import android.view.View;

import org.json.JSONObject;

public interface AoSeriesPlayConfig {
    int getAdUnLockNum(Long seriesId, int currentEpisode, int loadIndex, int loadNum, int adNum);

    int getDefaultLockIndex(Long seriesId, int currentIndex);

    String getHostUid();

    /**
     * Same signature as the single method of AoSeriesUnlockConfig.
     */
    Pair<Integer, Integer> getLockIndexAndUnLockNum(Long seriesId);

    View getPayDialogView(JSONObject jSONObject, AoSeriesPayResultCallback aoSeriesPayResultCallback);

    boolean isAutoShowSeriesPayDialog();

    void showAd(Activity activity, AoSeriesAdListener aoSeriesAdListener);
}
