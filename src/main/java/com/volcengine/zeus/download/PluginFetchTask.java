/*
 * Fetches the server's download config for one plugin package, then starts, skips or undoes its
 * download. run throttles per package through the shared FetchRegistry and requires network. It
 * then parses a response cached on the Plugin, or posts a query built by PluginJsonHelper through
 * PluginHttpClient. On error_no 0 it marks the package as fetching, records the time and acts on
 * the data block: uninstall or revert, store md5 "0", or download the jar and block on the latch.
 * On every exit, thrown exceptions included, the finally block removes the package from the
 * registry's fetching set.
 */
package com.volcengine.zeus.download;

import android.os.Build;
import android.text.TextUtils;

import com.volcengine.zeus.GlobalParam;
import com.volcengine.zeus.Zeus;
import com.volcengine.zeus.d.SdkUtils;
import com.volcengine.zeus.log.ZeusLogger;
import com.volcengine.zeus.plugin.Plugin;
import com.volcengine.zeus.plugin.PluginManager;
import com.volcengine.zeus.util.Pair;
import com.volcengine.zeus.util.PluginPrefs;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * 封装了plugin拉取的具体过程
 */
final class PluginFetchTask extends DownloadTask implements Runnable {
    private final FetchRegistry manager;
    private final String pkgName;
    /**
     * Created with count 1; run waits on it after starting a download. Only code holding this task
     * can count it down, and the listener and interceptor factories receive the task.
     */
    final CountDownLatch latch;

    PluginFetchTask(FetchRegistry manager, String pkgName) {
        this.manager = manager;
        this.pkgName = pkgName;
        this.latch = new CountDownLatch(1);
    }

    @Override
    public void run() {
        try {
            final long current = System.currentTimeMillis();
            final Long lastFetchTime = manager.lastFetchTimes.get(pkgName);
            final long passedTime = current - (lastFetchTime == null ? 0L : lastFetchTime);

            // 300000 ms is five minutes, so a package last fetched 120000 ms ago is skipped. A
            // package with no recorded time is measured from epoch zero and never skipped. The
            // time is recorded only after error_no 0, so failed requests start no window.
            if (passedTime < 300000L) {
                ZeusLogger.d("Zeus/download_zeus", "asyncFetchPlugins skip. Short interval. " + pkgName);
                return;
            }

            if (!PluginHttpClient.isNetworkAvailable(Zeus.getAppApplication())) {
                ZeusLogger.d("Zeus/download_zeus", "asyncFetchPlugins skip. Network off. " + pkgName);
                return;
            }

            Plugin plugin = Zeus.getPlugin(pkgName);
            Pair<JSONObject, String> pair;

            // A stored response is parsed instead of sending a request, with an empty log id; the
            // interval and network checks above still apply.
            if (!TextUtils.isEmpty(plugin.response)) {
                pair = new Pair<>(new JSONObject(plugin.response), "");
            } else {
                // Create the request
                PluginHttpClient client = PluginHttpClient.getInstance();
                String url = GlobalParam.getInstance().getHostUrl();
                if (TextUtils.isEmpty(url)) {
                    url = "https://plugin-api.example/zeus/client/v2/query";
                }

                JSONObject pluginInfo = PluginJsonHelper.buildPluginInfo(pkgName);
                PluginJsonHelper.putOptSafely(pluginInfo, "os_ver", Build.VERSION.SDK_INT);
                PluginJsonHelper.putOptSafely(pluginInfo, "app_pkg", Zeus.getAppApplication().getPackageName());
                PluginJsonHelper.putOptSafely(pluginInfo, "brand", Build.BRAND);
                PluginJsonHelper.putOptSafely(pluginInfo, "model", Build.MODEL);
                PluginJsonHelper.putOptSafely(pluginInfo, "host_abi", Zeus.getHostAbi());

                // Execute the request and process the response
                pair = client.executePost(url, pluginInfo.toString(), "application/json; charset=utf-8", pkgName);
            }

            JSONObject responseJson = pair.first;
            String logId = pair.second;

            // PluginHttpClient returns a null JSON for HTTP errors, empty bodies and exceptions,
            // and has already reported them, so this only logs.
            if (responseJson == null) {
                ZeusLogger.w("Zeus/download_zeus", "Request plugin failed! response is empty! pkg = " + pkgName + " logId = " + logId);
                return;
            }

            // Success or fail ?
            final String message = responseJson.optString("error_msg", "");
            // A missing error_no reads as -1 and counts as failure.
            final int errorNo = responseJson.optInt("error_no", -1);
            if (errorNo != 0) {
                ZeusLogger.w("Zeus/download_zeus", "Request plugin failed! errorNo =[" + errorNo + "] errorMsg=[" + message + "] logId=[" + logId + "] pluginPkg=[" + pkgName + "]");
                return;
            }

            manager.markFetching(pkgName);
            manager.lastFetchTimes.put(pkgName, System.currentTimeMillis());

            ZeusLogger.i("Zeus/download_zeus", "response:" + responseJson + " logId:" + logId);

            // Fetch plugin element
            final JSONObject pluginJson = responseJson.optJSONObject("data");
            if (pluginJson != null) {
                PluginDownloadBean bean = PluginJsonHelper.parseDownloadBean(pluginJson);
                boolean checkRes = false;
                // Uninstall and revert both uninstall the plugin, but only uninstall also asks
                // PluginManager to take the internal copy at that version offline. Both then reach
                // the else branch below and store md5 "0".
                if (bean.isUnInstall() || bean.isRevert()) {
                    String desc;
                    if (bean.isUnInstall()) {
                        desc = "unInstall";
                    } else {
                        desc = "revert";
                    }
                    if (bean.isUnInstall()) {
                        PluginManager.getInstance().tryOfflineInternalPlugin(bean.mPackageName, bean.mVersionCode);
                    }
                    ZeusLogger.d("pluginDownloadBean." + desc);
                    Zeus.unInstallPlugin(bean.mPackageName);
                } else {
                    checkRes = true;
                }
                if (checkRes) {
                    // Plugin download info exist
                    PluginPrefs.getInstance().setLatestMd5(pkgName, bean.mMd5);
                    // check intercept
                    boolean needIntercept = false;
                    Plugin pluginByPackage = Zeus.getPlugin(bean.mPackageName);
                    if (pluginByPackage != null && pluginByPackage.isVersionInstalled(bean.mVersionCode)) {
                        needIntercept = true;
                    }

                    // Interception needs both conditions: this exact version is already installed
                    // and SdkUtils agrees. Otherwise the flag is cleared and the download goes
                    // ahead. An intercepted fetch returns before the compat range is set and never
                    // waits on the latch.
                    if (needIntercept && SdkUtils.shouldInterceptDownload(bean.mPackageName, bean.mVersionCode)) {
                        ZeusLogger.w("Zeus/download_zeus", "interceptPluginDownload, packageName:" + bean.mPackageName + " downloadVersionCode:" + bean.mVersionCode);
                        needIntercept = true;
                    } else {
                        needIntercept = false;
                    }

                    if (needIntercept) {
                        return;
                    }
                    plugin.setApiCompatVersion(bean.mVersionCode, bean.mApiVersionMin, bean.mApiVersionMax);

                    DownloaderProvider instance = DownloaderProvider.getInstance();
                    IZeusDownloadListener downloadListener = instance.createDownloadListener(this, bean);
                    IZeusDownloadInterceptor interceptor = instance.createDownloadInterceptor(this, bean);
                    String downloadDir = SdkUtils.getDownloadDir();
                    // Package name and md5 come from the server; "com.a.b" and "f00" give
                    // "com.a.b_f00.jar".
                    String downloadFileName = String.format("%s_%s.jar", bean.mPackageName, bean.mMd5);
                    if (!isInsideDir(downloadDir, downloadFileName)) {
                        ZeusLogger.w("Zeus/download_zeus", "Invalid plugin file name: " + downloadFileName + " pluginPkg=[" + pkgName + "]");
                        return;
                    }
                    instance.zeusDownloader.downloader(Zeus.getAppApplication(), bean.mUrl, downloadFileName, false, downloadDir, 5, "mime_type_plugin", bean.mBackupUrlList, downloadListener, interceptor);
                    // The worker thread, and with it the package's place in the fetching set, is
                    // held until the latch is released. An interrupt lands in the catch below.
                    latch.await();
                } else {
                    // Plugin download info not found
                    PluginPrefs.getInstance().setLatestMd5(pkgName, "0");
                }
            } else {
                // Plugin download info not found
                PluginPrefs.getInstance().setLatestMd5(pkgName, "0");
            }

        } catch (Exception e) {
            ZeusLogger.w("Zeus/download_zeus", "Request plugin config failed!!! " + pkgName, e);
        } finally {
            manager.fetching.remove(pkgName);
        }
    }

    /**
     * Both paths are canonicalized, so ".." is resolved before comparing. With dir "/d", the name
     * "x.jar" gives "/d/x.jar", which starts with "/d/" and passes. "../x.jar" gives "/x.jar" and
     * fails. A name that resolves to the directory itself fails for lack of the trailing
     * separator. A null dir means the current directory, and an IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String name) {
        try {
            File base = new File(dir == null ? "" : dir).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            return target.getPath().startsWith(base.getPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

}
