/*
 * Public entry point for the host. It converts a legacy SdkInitConfig and runs a one-time init
 * that starts the plugin platform, checks the broadcast plugin or installs a local copy, then
 * calls the plugin's init on a single background thread. Success sets hasBroadcastInitFinish,
 * which BroadcastReflectFacade and BroadcastLoadingDialog read. Failure clears the started flag so
 * init can be tried again. Every other public method forwards to the auth or broadcast service
 * fetched through BroadcastReflectFacade, and those fetches throw IllegalStateException until init
 * has succeeded.
 */
package com.bytedance.android.openlive.broadcast;

import static com.bytedance.android.openlive.broadcast.BroadcastReflectFacade.getBroadcastApi;
import static com.bytedance.android.openlive.broadcast.BroadcastReflectFacade.getBroadcastAuth;

import android.app.Activity;
import android.os.Bundle;

import com.apm.applog.AppLog;
import com.bytedance.android.dy.sdk.api.SdkInitConfig;
import com.bytedance.android.dy.sdk.api.log.DYLogger;
import com.bytedance.android.dy.sdk.platform.PluginInitCallback;
import com.bytedance.android.dy.sdk.platform.ZeusPlatformUtils;
import com.bytedance.android.openlive.broadcast.api.AccountAuthCallback;
import com.bytedance.android.openlive.broadcast.api.BroadcastInitConfig;
import com.bytedance.android.openlive.broadcast.api.IBroadcastAuth;
import com.bytedance.android.openlive.broadcast.api.IBroadcastDialogCallback;
import com.bytedance.android.openlive.broadcast.api.IBroadcastLocationView;
import com.bytedance.android.openlive.broadcast.api.IBroadcastRoomCallback;
import com.bytedance.android.openlive.broadcast.api.IBroadcastViewCallback;
import com.bytedance.android.openlive.broadcast.api.ILiveOuterBroadcastView;
import com.bytedance.android.openlive.broadcast.api.InitBroadcastListener;
import com.bytedance.android.openlive.broadcast.api.OnBroadcastCallback;
import com.bytedance.android.openlive.broadcast.api.model.AccountInfoResp;
import com.bytedance.android.openlive.broadcast.api.model.BroadcastPrivacyConfig;
import com.bytedance.android.openlive.broadcast.api.model.CamType;
import com.bytedance.android.openlive.broadcast.api.model.EndLiveResp;
import com.bytedance.android.openlive.broadcast.api.model.LiveAngle;
import com.bytedance.android.openlive.broadcast.api.model.RoomStatusResp;
import com.bytedance.android.openlive.broadcast.api.model.SendStatusResp;
import com.bytedance.android.openlive.broadcast.api.model.StartLiveResp;
import com.bytedance.android.openlive.broadcast.api.model.Token;
import com.bytedance.apm.common.utility.NetworkUtils;

import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class DouyinBroadcastApi {

    /**
     * Single thread on which the plugin's init call runs, off the thread that reported the plugin
     * ready; threads come from DefaultThreadFactory.
     */
    public static final ScheduledExecutorService sExecutor = Executors.newSingleThreadScheduledExecutor(new DefaultThreadFactory());
    public static final String BROADCAST_PLUGIN_PACKAGE_NAME = "com.zaltatro.broadcast.lite";
    private static final String TAG = "DouyinBroadcastApi";
    private static final String PLUGIN_FAILED_PREFIX = "broadcast plugin:";
    /**
     * Volatile so that a true value written from an init callback is seen by readers on other
     * threads; nothing here sets it back to false.
     */
    static volatile boolean hasBroadcastInitFinish = false;
    /**
     * Together with hasBroadcastInitFinish this encodes three states: not started (false, false),
     * running (true, false) and done (true, true).
     */
    private static final AtomicBoolean sBroadcastInitStarted = new AtomicBoolean(false);

    public static boolean isBroadcastInited() {
        return hasBroadcastInitFinish;
    }

    /**
     * Adapts the legacy config by copying its fields into a BroadcastInitConfig;
     * oldConfig.privacyConfig is dereferenced here, so it must be non-null.
     */
    public static void init(SdkInitConfig oldConfig) {
        BroadcastInitConfig newConfig = new BroadcastInitConfig.Builder(oldConfig.application,
                oldConfig.appId, oldConfig.appName, oldConfig.versionName, oldConfig.versionCode)
                .channel(oldConfig.channel).isDebug(oldConfig.isDebug).addInitExtra(oldConfig.initExtra)
                .privacyConfig(new BroadcastPrivacyConfig.Builder()
                        .isCanUseWifiState(oldConfig.privacyConfig.isCanUseWifiState)
                        .setMacAddress(oldConfig.privacyConfig.macAddress)
                        .isCanUseMac(oldConfig.privacyConfig.isCanUseMac)
                        .isCanUseImei(oldConfig.privacyConfig.isCanUseImei)
                        .setDeviceImei(oldConfig.privacyConfig.deviceImei)
                        .isCanUseOperatorInfo(oldConfig.privacyConfig.isCanUseOperatorInfo)
                        .isCanUseIccId(oldConfig.privacyConfig.isCanUseIccId)
                        .build())
                .setInitBroadcastListener(new InitBroadcastListener() {
                    @Override
                    public void onInitializeSuccess() {
                        oldConfig.initializeListener.onInitializeSuccess();
                    }

                    @Override
                    public void onInitializeFail(String errorMsg) {
                        // The failure reason string is dropped and the legacy listener always
                        // receives -1.
                        oldConfig.initializeListener.onInitializeFail(-1);
                    }
                }).build();
        init(newConfig);
    }

    public static void init(final BroadcastInitConfig config) {
        // compareAndSet lets only one caller pass while the flag is false. A second call made
        // during a running init returns silently and gets no callback of its own.
        if (hasBroadcastInitFinish || !sBroadcastInitStarted.compareAndSet(false, true)) {
            return;
        }
        ZeusPlatformUtils.addCustomTag("host_version_name", config.versionName);
        ZeusPlatformUtils.addCustomTag("host_version_code", String.valueOf(config.versionCode));

        checkPrivacy(config);

        boolean autoFetchPlugin = config.autoFetchPlugin;
        // The platform is initialized on first use, with the fetch flag passed along. If it is
        // already initialized, the plugin is fetched explicitly only when auto-fetch is on.
        if (!ZeusPlatformUtils.hasInitZeus) {
            ZeusPlatformUtils.initZeus(config.application, autoFetchPlugin, BROADCAST_PLUGIN_PACKAGE_NAME);
        } else if(autoFetchPlugin) {
            ZeusPlatformUtils.fetchPlugin(BROADCAST_PLUGIN_PACKAGE_NAME);
        }
        initBroadcast(config);
    }

    /**
     * Only ever disables IDs, never enables them. An ID is turned off when initExtra maps its key
     * to "0" or when the privacy config flag is false. For example, initExtra {"can_use_oaid":"0"}
     * disables the OAId whatever privacyConfig says. A missing key returns null, which is not "0",
     * so it allows the ID.
     */
    private static void checkPrivacy(BroadcastInitConfig config) {
        // 根据privateConfig和initExtra是否允许获取OaId、AndroidId，控制AppLog是否获取此Id
        boolean canUseOAId = true;
        boolean canUseAndroidId = true;
        if (config.initExtra != null) {
            canUseOAId = !"0".equals(config.initExtra.get("can_use_oaid"));
            canUseAndroidId = !"0".equals(config.initExtra.get("can_use_android_id"));
        }
        if (config.privacyConfig != null) {
            if (!canUseOAId || !config.privacyConfig.isCanUseOaId) {
                AppLog.setOAIdEnabled(false);
            }
            if (!canUseAndroidId || !config.privacyConfig.isCanUseAndroidId) {
                AppLog.setAndroidIdEnabled(false);
            }
        } else {
            if (!canUseOAId) {
                AppLog.setOAIdEnabled(false);
            }
            if (!canUseAndroidId) {
                AppLog.setAndroidIdEnabled(false);
            }
        }
    }

    /**
     * Two layers are involved: listener updates the shared state and then notifies the host, while
     * callback receives plugin readiness from ZeusPlatformUtils and routes every failure into
     * listener.
     */
    private static void initBroadcast(BroadcastInitConfig config) {
        InitBroadcastListener listener = new InitBroadcastListener() {
            // Captured when the listener is created, so later changes to
            // config.initBroadcastListener do not affect it.
            private final InitBroadcastListener initBroadcastListener = config.initBroadcastListener;

            @Override
            public void onInitializeSuccess() {
                DYLogger.d(TAG, "BroadcastInitCallback onBroadcastInitFinish called.");
                // The flag is set before the dialog is dismissed and the host is notified, so host
                // code running inside the callback can already use the service getters.
                hasBroadcastInitFinish = true;
                // Exceptions from the dialog or the host listener are caught and printed so they
                // do not propagate back into the caller of this callback.
                try {
                    BroadcastLoadingDialog.onInitializeSuccess();
                    initBroadcastListener.onInitializeSuccess();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onInitializeFail(String reason) {
                DYLogger.e(TAG, "onInitializeFail " + reason);
                // Clearing the started flag lets a later init call start again;
                // hasBroadcastInitFinish stays false.
                sBroadcastInitStarted.set(false);
                try {
                    BroadcastLoadingDialog.onInitializeFail();
                    initBroadcastListener.onInitializeFail(reason);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };
        PluginInitCallback callback = new PluginInitCallback() {
            @Override
            public void onPluginInitSuccess() {
                DYLogger.d(TAG, "real init broadcast ---- ");
                // Runs on sExecutor. A Throwable from the reflective call becomes a failure whose
                // reason is the prefix plus the exception's toString.
                sExecutor.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            BroadcastReflectFacade.initBroadcastInPlugin(config, listener);
                        } catch (Throwable e) {
                            listener.onInitializeFail(PLUGIN_FAILED_PREFIX + e);
                        }
                    }
                });
            }

            @Override
            public void onPluginInitFailed(String reason) {
                listener.onInitializeFail(PLUGIN_FAILED_PREFIX + reason);
            }
        };

        // With auto-fetch on, the network is checked first; when offline, init fails at once with
        // the reason "broadcast plugin:no network available".
        if (config.autoFetchPlugin) {
            DYLogger.d(TAG, "async start init broadcast ~~~");
            if (NetworkUtils.isNetworkAvailable(config.application)) {
                ZeusPlatformUtils.checkPluginState(BROADCAST_PLUGIN_PACKAGE_NAME, callback);
            } else {
                callback.onPluginInitFailed("no network available");
            }
        } else {
            DYLogger.d(TAG, "async install local broadcast ~~~");
            // Without auto-fetch, the plugin is installed from config.pluginPath.
            ZeusPlatformUtils.checkLocalPluginState(BROADCAST_PLUGIN_PACKAGE_NAME, config.pluginPath, callback);
        }
    }

    /**
     * 显示加载界面(用于初始化时)
     */
    public static void showBroadcastInitLoading(Activity activity) {
        BroadcastLoadingDialog.show(activity);
    }

    /**
     * The first getBroadcastAuth call caches the service, so the second call returns the same
     * object; before init both throw rather than return null.
     */
    public static void login(Activity activity, AccountAuthCallback callback){
        if(getBroadcastAuth()!=null) {
            getBroadcastAuth().login(activity, callback);
        }
    }

    public static void login(Activity activity, boolean isNewToken, boolean fromResume, AccountAuthCallback callback){
        if (getBroadcastAuth()!=null) {
            getBroadcastAuth().login(activity, isNewToken, fromResume, callback);
        }
    }

    public static void login(Activity activity, boolean isNewToken, boolean fromResume, boolean fromInit, AccountAuthCallback callback){
        if (getBroadcastAuth()!=null) {
            getBroadcastAuth().login(activity, isNewToken, fromResume, fromInit, callback);
        }
    }

    /**
     * 获取用户信息
     * @return 一个AccountInfo, 插件未就绪时返回null
     */
    public static AccountInfoResp getAccountInfo() {
        return getBroadcastAuth() != null ? getBroadcastAuth().getAccountInfo() : null;
    }

    public static StartLiveResp startBroadcast() {
        // Passes null for both angle and camera type to the plugin.
        return startBroadcast(null, null);
    }

    public static StartLiveResp startBroadcast(LiveAngle angle, CamType camType) {
        return getBroadcastApi() != null ? getBroadcastApi().startBroadcast(angle, camType) : null;
    }

    public static void startBroadcast(LiveAngle angle, CamType cameraType, OnBroadcastCallback callback) {
        // The callback runs synchronously on the calling thread and receives the same value that
        // the returning overload gives.
        callback.onResult(startBroadcast(angle, cameraType));
    }

    public static StartLiveResp startGameBroadcast(boolean isLandscape) {
        return getBroadcastApi() != null ? getBroadcastApi().startGameBroadcast(isLandscape) : null;
    }

    public static void startGameBroadcast(boolean isLandscape, OnBroadcastCallback callback) {
        callback.onResult(startGameBroadcast(isLandscape));
    }

    public static void startBroadcastWithDialog(Activity activity, LiveAngle angle, CamType camType, IBroadcastDialogCallback IBroadcastDialogCallback) {
        if (getBroadcastApi() != null) {
            getBroadcastApi().startBroadcastWithDialog(activity, angle, camType, IBroadcastDialogCallback);
        }
    }

    /**
     * @param extraInfo 配置额外的信息，不同的业务场景对应不同的key，详见BroadcastExtraConfig
     */
    public static void startBroadcastWithDialog(Activity activity, Map<String, String> extraInfo, LiveAngle angle, CamType camType, IBroadcastDialogCallback IBroadcastDialogCallback) {
        if (getBroadcastApi() != null) {
            getBroadcastApi().startBroadcastWithDialog(activity, extraInfo, angle, camType, IBroadcastDialogCallback);
        }
    }

    /**
     * 开启直播
     *
     * @param callback 开启直播状态的回调
     */
    public static void startGameBroadcastWithDialog(Activity activity, IBroadcastDialogCallback callback) {
        if (getBroadcastApi() != null) {
            getBroadcastApi().startGameBroadcastWithDialog(activity, callback);
        }
    }

    /**
     *
     * @param extraInfo 配置额外的信息，不同的业务场景对应不同的key，详见BroadcastExtraConfig
     */
    public static void startGameBroadcastWithDialog(Activity activity, Map<String, String> extraInfo, IBroadcastDialogCallback callback) {
        if (getBroadcastApi() != null) {
            getBroadcastApi().startGameBroadcastWithDialog(activity, extraInfo, callback);
        }
    }

    /**
     * 开启直播，返回liveview，请宿主自定义界面
     *
     */
    public static ILiveOuterBroadcastView createBroadcastView(Activity activity, LiveAngle angle, CamType camType, IBroadcastViewCallback callback) {
        // Returns null when the plugin returns no broadcast service.
        return getBroadcastApi() != null ? getBroadcastApi().createBroadcastView(activity, angle, camType, callback) : null;
    }

    /**
     * 开启直播界面
     *
     */
    public static void showBroadcastView() {
        if (getBroadcastApi() != null) {
            getBroadcastApi().showBroadcastView();
        }
    }

    /**
     * 开启直播界面，透明背景
     *
     */
    public static void showBroadcastViewBg(Boolean isTransparent) {
        if (getBroadcastApi() != null) {
            getBroadcastApi().showBroadcastViewBg(isTransparent);
        }
    }

    /**
     * 开播过程中退出直播
     *
     */
    public static void exitBroadcastView() {
        if (getBroadcastApi() != null) {
            getBroadcastApi().exitBroadcastView();
        }
    }

    /**
     * 开启直播，返回直播间页面，页面交给宿主
     */
    public static void startBroadcastPage(Activity activity, LiveAngle angle, CamType camType, IBroadcastRoomCallback callback) {
        if (getBroadcastApi() != null) {
            getBroadcastApi().startBroadcastPage(activity, angle, camType, callback);
        }
    }

    /**
     * 结束直播
     *
     */
    public static EndLiveResp turnOffBroadcast(String extra) {
        return getBroadcastApi() != null ? getBroadcastApi().turnOffBroadcast(extra) : null;
    }

    /**
     * 暂停直播
     *
     */
    public static SendStatusResp pauseBroadcast(String extra) {
        return getBroadcastApi() != null ? getBroadcastApi().pauseBroadcast(extra) : null;
    }

    /**
     * 恢复直播
     *
     */
    public static SendStatusResp resumeBroadcast(String extra) {
        return getBroadcastApi() != null ? getBroadcastApi().resumeBroadcast(extra) : null;
    }

    /**
     * 是否开启直播，开启返回room信息
     *
     */
    public static RoomStatusResp getRoomStatus(String extra) {
        return getBroadcastApi() != null ? getBroadcastApi().getRoomStatus(extra): null;
    }

    public static void quitLogin(){
        // Reading into a local fetches the service once for both the check and the call.
        IBroadcastAuth broadcastAuth = getBroadcastAuth();
        if(broadcastAuth!=null) {
            broadcastAuth.quitLogin();
        }
    }

    public static boolean isAuthorized(){
        IBroadcastAuth broadcastAuth = getBroadcastAuth();
        // False when there is no auth service.
        return broadcastAuth != null ? broadcastAuth.isAuthorized() : false;
    }

    public static Token getAccessToken() {
        IBroadcastAuth broadcastAuth = getBroadcastAuth();
        return broadcastAuth != null ? broadcastAuth.getAccessToken() : null;
    }

    /**
     * 刷新token接口
     */
    public static void refreshToken(AccountAuthCallback authCallback){
        IBroadcastAuth broadcastAuth = getBroadcastAuth();
        if(broadcastAuth!=null) {
            broadcastAuth.refreshToken(authCallback);
        }
    }

    public static void initLocationView(Activity activity, Bundle bundle) {
        if (getBroadcastApi() != null) {
            getBroadcastApi().initBroadcastLocationView(activity, bundle);
        }
    }

    public static IBroadcastLocationView getLocationView() {
        return getBroadcastApi() != null ? getBroadcastApi().getBroadcastLocationView() : null;
    }

    /**
     * Produces threads named prefix plus a counter that starts at 1, for example
     * tob_douyin_broadcast_thread_init1 for the first thread. The threads are non-daemon and run
     * at priority 10.
     */
    private static class DefaultThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group = new ThreadGroup("tob_douyin_broadcast_group");
        private final String namePrefix;

        DefaultThreadFactory() {
            this.namePrefix = "tob_douyin_broadcast_thread_init";
        }

        /**
         * Allows a custom name prefix in place of the default one.
         */
        DefaultThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix;
        }

        public Thread newThread(Runnable runnable) {
            // A stack size of 0 means the platform's default stack size.
            Thread thread = new Thread(this.group, runnable, this.namePrefix + this.threadNumber.getAndIncrement(), 0L);
            // A new thread inherits daemon status from its creator, so it is reset here to keep
            // every executor thread non-daemon.
            if (thread.isDaemon()) {
                thread.setDaemon(false);
            }

            // 10 equals Thread.MAX_PRIORITY; setPriority caps the value at the thread group's
            // maximum priority.
            if (thread.getPriority() != 10) {
                thread.setPriority(10);
            }

            return thread;
        }
    }


}
