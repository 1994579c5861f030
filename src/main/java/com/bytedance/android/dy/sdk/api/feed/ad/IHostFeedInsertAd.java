/*
 * Defines an ad card that the host builds for the feed, with one view per ad model. The
 * implementer creates the view, then receives bind and unbind calls with that same view, and
 * selection changes as the card is swiped in and out.
 */
package com.bytedance.android.dy.sdk.api.feed.ad;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

public interface IHostFeedInsertAd {


    /**
     *
     * @return 视图View与ad model一对一，该创建方法在该ad需要构建视图时将被调用
     */
    View createView(Context context);

    /**
     * create View后会被onBind
     */
    void onBind(View view, JSONObject jsonObject);

    /**
     * 销毁view时会被onUnBind
     */
    void onUnBind(View view);

    /**
     *
     * 广告卡片被滑到选中态
     */
    void onSelected();

    /**
     * onSelected后会被onUnSelected
     */
    void onUnSelected();

    void setAdEventListener(AdListener listener);

    /**
     * Display and video playback events sent back to the caller, each carrying the ad view and a
     * JSON object.
     */
    public interface AdListener {
        void  onAdShow(View view, JSONObject jsonObject);

        void  onAdClick(View view, JSONObject jsonObject);

        void onReportCPM(View view, JSONObject jsonObject);

        // ad video
        void onPlayStart(View view, JSONObject jsonObject);

        void onPlayStop(View view, JSONObject jsonObject);

        void onPlayPause(View view, JSONObject jsonObject);

        void onPlayResume(View view, JSONObject jsonObject);

        void onPlayComplete(View view, JSONObject jsonObject);
    }
}
