/*
 * Player event callbacks for a series feed: start, pause, resume, restart, stop, complete and
 * series selection. Each receives the same arguments, two Long values and a string-keyed map of
 * extra data.
 */
package com.bytedance.android.dy.sdk.api.series;

import java.util.Map;

public interface SeriesFeedLayoutPlayerListener {
    void onPlayerComplete(Long l, Long l2, Map<String, Object> map);

    void onPlayerPause(Long l, Long l2, Map<String, Object> map);

    void onPlayerRestart(Long l, Long l2, Map<String, Object> map);

    void onPlayerResume(Long l, Long l2, Map<String, Object> map);

    void onPlayerStart(Long l, Long l2, Map<String, Object> map);

    void onPlayerStop(Long l, Long l2, Map<String, Object> map);

    void onSeriesSelected(Long l, Long l2, Map<String, Object> map);
}
