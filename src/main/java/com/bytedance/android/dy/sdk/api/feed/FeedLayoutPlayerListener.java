/*
 * Receives player lifecycle events: start, resume, pause, complete, stop and restart. Each event
 * carries a groupId string and a map of extra data. All six methods share one signature, so a
 * single handler can route every event.
 */
package com.bytedance.android.dy.sdk.api.feed;

import java.util.Map;

public interface FeedLayoutPlayerListener {
    /**
     * 播放器start
     */
    void onPlayerStart(String groupId, Map<String, Object> data);

    /**
     * 播放器 resume
     */
    void onPlayerResume(String groupId, Map<String, Object> data);

    /**
     * 播放器 pause
     */
    void onPlayerPause(String groupId, Map<String, Object> data);

    /**
     * 播放器complete
     */
    void onPlayerComplete(String groupId, Map<String, Object> data );

    /**
     * 播放器 stop
     */
    void onPlayerStop(String groupId, Map<String, Object> data);

    /**
     * 播放器 restart
     */
    void onPlayerRestart(String groupId, Map<String, Object> data);

}
