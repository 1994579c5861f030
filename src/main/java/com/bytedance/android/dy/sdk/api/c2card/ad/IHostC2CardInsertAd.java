/*
 * A host-supplied ad contract: register an AdListener, create a view by type, then bind JSON data
 * to it and unbind it. The listener gets show, click and CPM reports.
 */
package com.bytedance.android.dy.sdk.api.c2card.ad;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

public interface IHostC2CardInsertAd {

    interface AdListener {
        void onAdShow(View view, JSONObject data);
        void onAdClick(View view, JSONObject data);
        void onReportCPM(View view, JSONObject data);
    }
    void setAdEventListener(AdListener listener);

    View createView(Context context, int type);

    void onBind(View view, JSONObject data);
    void onUnBind(View view);
}
