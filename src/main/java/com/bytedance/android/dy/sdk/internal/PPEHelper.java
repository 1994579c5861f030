/*
 * Reads environment switches from one private SharedPreferences file and turns them into values
 * for outgoing requests. A lazily created singleton exposes the readers, and getPPEHeader builds
 * its map on getParamsFetcherPPEValue. Each reader returns a fallback when its flag is off or
 * unset.
 */
package com.bytedance.android.dy.sdk.internal;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class PPEHelper {
    public volatile static PPEHelper ppeHelper;

    private PPEHelper() {

    }

    /**
     * Double-checked locking: the volatile field makes the constructed instance visible to threads
     * that skip the lock.
     */
    public static PPEHelper getPpeHelper() {
        if (null == ppeHelper) {
            synchronized (PPEHelper.class) {
                if (ppeHelper == null) {
                    ppeHelper = new PPEHelper();
                }
            }
        }
        return ppeHelper;
    }

    public String getNatureIdPpeValue(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("zeus_com.zaltatro.saas.video_douyin_sdk_env_sp", Context.MODE_PRIVATE);
        boolean natureIdPPe = sharedPreferences.getBoolean("nature_id_ppe_mode", false);
        // With the flag off or absent, callers get an empty string rather than null.
        if (!natureIdPPe) {
            return "";
        }
        String natureIdPPeString = sharedPreferences.getString("nature_id_ppe_string_mode", "");
        if (natureIdPPeString == null)
            return "";
        return natureIdPPeString;
    }

    public Map<String, String> getPPEHeader(Context context) {
        String ppeValue = getParamsFetcherPPEValue(context);
        // Null means the mode is off, so no headers are built; when it is on, the map holds
        // exactly two entries.
        if (ppeValue == null) {
            return null;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("x-tt-env", ppeValue);
        headers.put("x-use-ppe", "1");
        return headers;
    }

    public String getParamsFetcherPPEValue(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("zeus_com.zaltatro.saas.video_douyin_sdk_env_sp", Context.MODE_PRIVATE);
        boolean paramsFetcherPPE = sharedPreferences.getBoolean("params_fetcher_ppe_mode", false);
        // Unlike the nature id reader, off yields null; when on but the string key is unset, the
        // fallback string is returned.
        if (!paramsFetcherPPE) {
            return null;
        }
        String paramsFetcherPPeString = sharedPreferences.getString("parems_fetcher_ppe_string_mode", "ppe_douyinsdk_tob");
        if (paramsFetcherPPeString == null)
            return "ppe_douyinsdk_tob";
        return paramsFetcherPPeString;
    }

    public boolean getIsInitLive(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("zeus_com.zaltatro.saas.video_douyin_sdk_env_sp", Context.MODE_PRIVATE);
        // Defaults to false when the key was never written.
        return sharedPreferences.getBoolean("live_sdk_is_init_live", false);
    }
}
