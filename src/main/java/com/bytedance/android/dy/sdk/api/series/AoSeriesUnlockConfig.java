/*
 * Declares one lookup that returns an Integer pair for a series id.
 */
package com.bytedance.android.dy.sdk.api.series;

import android.util.Pair;

public interface AoSeriesUnlockConfig {
    Pair<Integer, Integer> getLockIndexAndUnLockNum(Long seriesId);
}
