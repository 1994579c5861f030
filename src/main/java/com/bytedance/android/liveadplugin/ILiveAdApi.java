/*
 * Contract the plugin's implementation object fulfils once its class loader is loaded.
 */
package com.bytedance.android.liveadplugin;

import android.content.Context;

import java.util.HashMap;

public interface ILiveAdApi {
    void init(Context context, String liveAdAppId);
    String getAdToken();
    int getState();
    Object call(String method, HashMap<String, String> params);
}
