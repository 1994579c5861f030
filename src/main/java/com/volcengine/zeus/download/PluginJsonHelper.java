/*
 * Builds the query body sent for a plugin and reads the server's data block back into a
 * PluginDownloadBean. buildPluginInfo fills the request from the installed Plugin, stored prefs
 * and host tags, and parseDownloadBean applies defaults for missing keys.
 */
package com.volcengine.zeus.download;

import com.volcengine.zeus.GlobalParam;
import com.volcengine.zeus.plugin.Plugin;
import com.volcengine.zeus.plugin.PluginManager;
import com.volcengine.zeus.util.PluginPrefs;

import java.util.LinkedList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PluginJsonHelper {

    /**
     * Swallows JSONException, which putOpt throws for values such as NaN, so callers can add
     * fields one after another.
     */
    static void putOptSafely(JSONObject json, String key, Object value) {
        try {
            json.putOpt(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Missing keys take defaults: 0 for id and version code, an empty string for text fields and 2
     * for flag. Backup URLs keep their order, and a JSONException from reading one reaches the
     * caller.
     */
    static PluginDownloadBean parseDownloadBean(JSONObject pluginJson) throws JSONException {
        PluginDownloadBean pluginDownloadBean = new PluginDownloadBean();

        pluginDownloadBean.mFollowId = pluginJson.optLong("id");
        pluginDownloadBean.mPackageName = pluginJson.optString("sdk_pkg");
        pluginDownloadBean.mMd5 = pluginJson.optString("md5");
        pluginDownloadBean.mUrl = pluginJson.optString("url");
        pluginDownloadBean.mFlag = pluginJson.optInt("flag", 2);
        pluginDownloadBean.mVersionCode = pluginJson.optInt("sdk_ver_code");
        pluginDownloadBean.mBackupUrlList = new LinkedList<>();
        JSONArray backupUrlList = pluginJson.optJSONArray("backup_urls");
        if (backupUrlList != null && backupUrlList.length() > 0) {
            for (int index = 0; index < backupUrlList.length(); index++) {
                pluginDownloadBean.mBackupUrlList.add(backupUrlList.getString(index));
            }
        }
        return pluginDownloadBean;
    }

    static JSONObject buildPluginInfo(String pkgName) {
        // Find plugin instance
        final Plugin plugin = PluginManager.getInstance().getPlugin(pkgName);
        JSONObject pluginJO = new JSONObject();
        // An unknown package gives an empty object, and a JSONException partway keeps only the
        // fields already put.
        if (plugin != null) {
            try {
                pluginJO.putOpt("sdk_pkg", plugin.mPkgName);
                // Sends the higher of the installed and internal versions; 5 and 7 give 7.
                pluginJO.putOpt("sdk_ver", Math.max(plugin.getVersion(), plugin.getInternalVersionCode()));
                pluginJO.putOpt("api_ver", plugin.getApiVersionCode());
                // add latest md5
                PluginPrefs pluginPrefs = PluginPrefs.getInstance();
                // Defaults to "0" when no md5 has been stored for the package.
                pluginJO.putOpt("latest_md5", pluginPrefs.prefs.getString("LATEST_" + plugin.mPkgName, "0"));
                pluginJO.putOpt("min_sdk_ver", plugin.mMinVersionCode);
                pluginJO.putOpt("max_sdk_ver", plugin.mMaxVersionCode);
                pluginJO.putOpt("disabled_sdk_ver_list", new JSONArray(PluginPrefs.getInstance().getDisabledVersionList(pkgName)));

                Map<String, String> customTags = GlobalParam.getInstance().getCustomTag(pkgName);
                if (customTags != null) {
                    JSONObject jsonObject = new JSONObject(customTags);
                    pluginJO.putOpt("custom_tag", jsonObject);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return pluginJO;
    }
}
