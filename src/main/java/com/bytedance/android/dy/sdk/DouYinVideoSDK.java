/*
 * Exposes a process-wide singleton facade, and most of its public calls are forwarded to one
 * shared wrapper instance. Before forwarding, many of them check the calling thread and arguments.
 * initialize validates and stores the config, and only in the main process does it load a player
 * plugin. When that plugin is ready, it initializes the wrapper on the main thread and then
 * fetches materials, reporting the outcome to the caller's IMaterialListener. Initialization state
 * is kept in a volatile flag that an internal listener, registered with the wrapper, sets. The
 * layout factories and activity launchers require the main thread and replace a null config with
 * the defaults from that config's Builder.
 */
package com.bytedance.android.dy.sdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.android.dy.sdk.api.InitializeListener;
import com.bytedance.android.dy.sdk.api.SdkInitConfig;
import com.bytedance.android.dy.sdk.api.base.CommonErrorInfo;
import com.bytedance.android.dy.sdk.api.base.VideoCommonCallback;
import com.bytedance.android.dy.sdk.api.c2card.C2CardActivityConfig;
import com.bytedance.android.dy.sdk.api.c2card.C2CardLayoutConfig;
import com.bytedance.android.dy.sdk.api.c2card.IC2CardLayout;
import com.bytedance.android.dy.sdk.api.card.ICardView;
import com.bytedance.android.dy.sdk.api.card.IVideoHozScrollCard;
import com.bytedance.android.dy.sdk.api.card.IVideoStdCard;
import com.bytedance.android.dy.sdk.api.feed.FeedActivityConfig;
import com.bytedance.android.dy.sdk.api.feed.FeedLayoutConfig;
import com.bytedance.android.dy.sdk.api.feed.IFeedLayout;
import com.bytedance.android.dy.sdk.api.feed.IGetMassTokenCallback;
import com.bytedance.android.dy.sdk.api.log.DYLogger;
import com.bytedance.android.dy.sdk.api.material.IVideoMaterialGet;
import com.bytedance.android.dy.sdk.api.privacy.DYPrivacyConfig;
import com.bytedance.android.dy.sdk.api.series.ISeriesFeedLayout;
import com.bytedance.android.dy.sdk.api.series.ISeriesHomeLayout;
import com.bytedance.android.dy.sdk.api.series.SeriesFeedLayoutConfig;
import com.bytedance.android.dy.sdk.api.series.SeriesHomeActivityConfig;
import com.bytedance.android.dy.sdk.api.series.SeriesHomeLayoutConfig;
import com.bytedance.android.dy.sdk.api.series.SeriesVideoActivityConfig;
import com.bytedance.android.dy.sdk.api.series.light.ISeriesLightLayout;
import com.bytedance.android.dy.sdk.api.series.light.ISeriesLightManager;
import com.bytedance.android.dy.sdk.api.series.model.OpenSeriesDetail;
import com.bytedance.android.dy.sdk.api.series.model.SeriesLightManagerConfig;
import com.bytedance.android.dy.sdk.api.series.model.SeriesLightViewConfig;
import com.bytedance.android.dy.sdk.internal.awemeopen.AwemeOpenSdkWrapper;
import com.bytedance.android.dy.sdk.internal.awemeopen.IMaterialListener;
import com.bytedance.android.dy.sdk.internal.awemeopen.VideoInitConfig;
import com.bytedance.android.dy.sdk.internal.awemeopen.series.SeriesInitConfig;
import com.bytedance.android.dy.sdk.internal.process.DYProcessUtils;
import com.bytedance.android.dy.sdk.internal.zeus.ZeusVideoPluginHelper;
import com.bytedance.android.dy.sdk.platform.PluginInitCallback;
import com.bytedance.android.dy.sdk.platform.PluginStateListener;
import com.bytedance.android.dy.sdk.platform.ZeusPlatformUtils;
import com.bytedance.android.openliveplugin.stub.logger.TTLogger;

import java.util.Objects;

/**
 * Callers reach the single instance through getInstance; the private constructor prevents any
 * other instance from being created.
 */
public class DouYinVideoSDK {
    /**
     * The nested holder class is loaded, and INSTANCE created, only on the first getInstance call,
     * and the JVM's class initialization guarantees exactly one instance even when several threads
     * race.
     */
    private static class Holder {
        private static final DouYinVideoSDK INSTANCE = new DouYinVideoSDK();
    }

    private DouYinVideoSDK(){

    }

    public static DouYinVideoSDK getInstance() {
        return Holder.INSTANCE;
    }


    /**
     * Set by initialize once validation passes, and read by getPrivacyConfig, which returns null
     * until then; a later initialize call replaces it.
     */
    private SdkInitConfig sdkInitConfig;
    /**
     * Bound to the main looper so that work posted from a plugin callback runs on the main thread,
     * whichever thread delivered the callback.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile so that a value written in a listener callback is visible to isInitialized on any
     * thread; it stays false in processes where initialize skips registration.
     */
    volatile boolean  mIsInitialized = false;
    /**
     * Registered with the wrapper by initialize, in the main process only, before the plugin is
     * loaded, so it sees the wrapper's outcome; a failure resets the flag to false even after an
     * earlier success.
     */
    InitializeListener initializeListener = new InitializeListener() {

        @Override
        public void onInitializeFail(int i) {
            mIsInitialized=false;
        }

        @Override
        public void onInitializeSuccess() {
            mIsInitialized=true;
        }
    };
    /**
     * The one wrapper that every feature call, listener registration and state query delegates to;
     * isAwemeInitialized reads its field directly.
     */
    final AwemeOpenSdkWrapper mAwemeOpenSdkWrapper = new AwemeOpenSdkWrapper();

    /**
     * appName 只允许可打印的ASCII字符（制表符除外的控制字符和非ASCII字符会被拒绝）
     */
    private void checkAppName(String appName) {
        // Checks run in this order: null throws NullPointerException, empty throws
        // IllegalArgumentException, then each character is scanned.
        Objects.requireNonNull(appName, "appName == null");
        if (appName.isEmpty()) {
            throw new IllegalArgumentException("appName is empty");
        }
        var length = appName.length();
        for (var i = 0; i < length; ++i) {
            var charAt = appName.charAt(i);
            // Because && binds tighter than ||, this reads as (control character other than tab)
            // or (0x7f and above). "My App\t1" passes, "App\n" fails at 0x0a, and "Café" fails at
            // 0xe9, so any non-ASCII letter is rejected, not only Chinese ones.
            if (charAt <= 0x1f && charAt != '\t' || charAt >= 0x7f) {
                throw new IllegalArgumentException("检测到appName包含中文, 由于部分功能使用okhttp实现，请使用全英文AppName");
            }
        }
    }

    private void checkMainThread(String methodName) {
        // On a background thread without a looper, myLooper returns null, which also differs from
        // the main looper, so this throws there as well.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("You should call `" + methodName + "` on the main thread.");
        }
    }

    /**
     * Throws IllegalArgumentException rather than NullPointerException, so callers of initialize
     * see one exception type for every missing field except appName.
     */
    private void checkParamsNonNull(Object object, String name) {
        if (object == null) {
            throw new IllegalArgumentException(name + " must not be null.");
        }
    }


    /**
     * Called only from the task posted in initialize, after mAwemeOpenSdkWrapper.init, so
     * materials are requested from a wrapper that has already been initialized; both outcomes are
     * logged and then relayed unchanged to the listener.
     */
    final void fetchInitMaterial(final SdkInitConfig sdkInitConfig, final IMaterialListener listener){

        mAwemeOpenSdkWrapper.getMaterials(sdkInitConfig.application, sdkInitConfig.appId, new IVideoMaterialGet() {
            @Override
            public void getMaterialFailed(String s) {
                DYLogger.d("getMaterialFailed errorMsg :"+s);
                listener.onMaterialGetFail(s);
            }

            @Override
            public void getMaterialSuccess() {
                DYLogger.d("getMaterialSuccess");
                listener.onMaterialGetSuccess();
            }
        });
    }
    /**
     * 获取C2卡二态组件
     *
     * @param activity Activity对象
     * @return IC2CardLayout 二态组件
     */
    @Nullable
    public IC2CardLayout createC2CardLayout(@NonNull Activity activity,@Nullable C2CardLayoutConfig config) {
        checkMainThread("DouyinSdk.createC2CardLayout(...)");
        checkParamsNonNull(activity, "Activity");
        // A null config is replaced by the Builder's defaults rather than rejected; the same
        // pattern appears in the other factories and launchers below.
        if (config == null) config = new C2CardLayoutConfig.Builder().build();
        return mAwemeOpenSdkWrapper.createC2CardLayout(activity, config);
    }

    /**
     * 获取FeedLayout
     *
     * @param activity Activity对象
     * @return IFeedLayout 二态组件
     */
    @Nullable
    public IFeedLayout createFeedLayout(@NonNull Activity activity) {
        // Delegates with a null config, so the overload below supplies the default
        // FeedLayoutConfig and still performs the main-thread check.
        return createFeedLayout(activity, null);
    }

    /**
     * 获取FeedLayout
     *
     * @param activity Activity对象
     * @return IFeedLayout 二态组件
     */
    @Nullable
    public IFeedLayout createFeedLayout(@NonNull Activity activity, @Nullable FeedLayoutConfig config) {
        checkMainThread("DouyinSdk.createFeedLayout(...)");
        checkParamsNonNull(activity, "Activity");
        if (config == null) config = new FeedLayoutConfig.Builder().build();
        return mAwemeOpenSdkWrapper.createFeedLayout(activity, config);
    }


    /**
     * 获取SeriesFeedLayout,在合集详情页，列表是由合集的Id决定的
     *
     * @param activity           Activity对象
     * @return ISeriesFeedLayout 合集二态组件，详见ISeriesFeedLayout
     */
    @Nullable
    public ISeriesFeedLayout  createSeriesFeedLayout(@NonNull Activity activity) {
        return createSeriesFeedLayout(activity, null);
    }


    /**
     * 获取SeriesFeedLayout,在合集详情页，列表是由合集的Id决定的
     *
     * @param activity           Activity对象
     * @return ISeriesFeedLayout 合集二态组件，详见ISeriesFeedLayout；未设置合集Id时返回null
     */
    @Nullable
    public ISeriesFeedLayout createSeriesFeedLayout(@NonNull Activity activity, SeriesFeedLayoutConfig config) {
        checkMainThread("DouyinSdk.createSeriesFeedLayout(...)");
        checkParamsNonNull(activity, "Activity");
        if (config == null) config = new SeriesFeedLayoutConfig.Builder().build();
        // A seriesId of 0L is treated as unset, and this check also applies to the default config
        // built just above, so calling without a config always logs and returns null here.
        if (config.seriesId == 0L) {
            DYLogger.d("has not set series id before!");
            return null;
        }
        return mAwemeOpenSdkWrapper.createSeriesFeedLayout(activity, config);
    }

    /**
     * 获取SeriesHomeLayout
     *
     * @param activity           Activity对象
     * @return ISeriesHomeLayout 合集专辑组件
     */
    @Nullable
    public ISeriesHomeLayout createSeriesHomeLayout(@NonNull Activity activity, @Nullable SeriesHomeLayoutConfig config) {
        checkMainThread("DouyinSdk.createSeriesHomeLayout(...)");
        checkParamsNonNull(activity, "Activity");
        if (config == null) config = new SeriesHomeLayoutConfig.Builder().build();
        return mAwemeOpenSdkWrapper.createSeriesHomeLayout(activity, config);
    }

    /**
     * 创建SeriesLightView，详情见SeriesLightViewConfig说明。
     *
     * @param config SeriesLightViewConfig 初始化配置
     * @return ISeriesLightLayout 点亮组件
     */
    @Nullable
    public ISeriesLightLayout createSeriesLightView(@NonNull SeriesLightViewConfig config) {
        // Unlike the layout factories, this and the two card factories below perform no
        // main-thread or null check and pass their arguments straight to the wrapper.
        return mAwemeOpenSdkWrapper.createSeriesLightView(config);
    }

    /**
     * 创建横滑卡片，详情见IVideoHozScrollCard说明。
     *
     * @param videoCard IVideoHozScrollCard 卡片参数配置对象
     * @return ICardView 视频卡片，开发者可自己进行展示。
     */
    @Nullable
    public ICardView createVideoHozScrollCard(@NonNull IVideoHozScrollCard videoCard) {
        return mAwemeOpenSdkWrapper.createVideoHozScrollCard(videoCard);
    }

    /**
     * 创建标准视频卡片，详情见IVideoStdCard说明。
     *
     * @param videoCard IVideoStdCard 卡片参数配置对象
     * @return ICardView 视频卡片，开发者可自己进行展示。
     */
    @Nullable
    public ICardView createVideoStdCard(int type, @NonNull IVideoStdCard videoCard) {
        return mAwemeOpenSdkWrapper.createVideoStdCard(type, videoCard);
    }

    public String getDeviceId() {
        return mAwemeOpenSdkWrapper.getDeviceId();
    }

    /**
     * 获取直播插件的状态flag
     *
     * @return int
     */
    public int getLivePluginFlag() {
        return mAwemeOpenSdkWrapper.getLivePluginFlag();
    }

    public void getMaaSToken(String sceneName, IGetMassTokenCallback callback) {
        mAwemeOpenSdkWrapper.getMaaSToken(sceneName, callback);
    }

    public boolean getNeedPersonalRecommend() {
        return mAwemeOpenSdkWrapper.getNeedPersonalRecommend();
    }

    public DYPrivacyConfig getPrivacyConfig() {
        // Returns null before initialize has stored a config; once it has, the stored
        // privacyConfig is returned even in a non-main process, because the config is saved before
        // the process check.
        return sdkInitConfig != null ? sdkInitConfig.privacyConfig : null;
    }

    /**
     * 获取点亮的合集详情
     *
     * @param seriesId 合集Id
     */
    @Deprecated
    public void getSeriesDetail(Long seriesId, int page, int count, int sortType, String source, VideoCommonCallback<OpenSeriesDetail, String> callback) {
        // The deprecated overload takes an extra sortType and reports errors as a String, while
        // the overload below reports them as CommonErrorInfo.
        mAwemeOpenSdkWrapper.getSeriesDetail(seriesId, page, count, sortType, source, callback);
    }

    public void getSeriesDetail(Long seriesId, int page, int count, String source, VideoCommonCallback<OpenSeriesDetail, CommonErrorInfo> callback) {
        mAwemeOpenSdkWrapper.getSeriesDetail(seriesId, page, count, source, callback);
    }

    /**
     * 初始化合集下的点亮管理器
     *
     * @param config 点亮管理器配置
     */
    @Nullable
    public ISeriesLightManager initSeriesLight(SeriesLightManagerConfig config) {
        return mAwemeOpenSdkWrapper.initSeriesLight(config);
    }


    /**
     * 初始化SDK
     *
     * @param sdkInitConfig 初始化配置
     * @param videoInitConfig 视频配置
     * @param seriesInitConfig 合集配置
     */
    public void initialize(SdkInitConfig sdkInitConfig, VideoInitConfig videoInitConfig, SeriesInitConfig seriesInitConfig, IMaterialListener listener) {
        // No main-thread check is made here, but the wrapper init and the material fetch are later
        // posted to the main thread through mainHandler.
        DYLogger.d("DouyinSdk.initialize(...)");

        // Validation stops at the first failure, and sdkInitConfig is assigned only after every
        // check passes, so a rejected config never replaces one stored earlier.
        checkParamsNonNull(sdkInitConfig, "SdkInitConfig");
        checkParamsNonNull(sdkInitConfig.application, "SdkInitConfig.application");
        checkParamsNonNull(sdkInitConfig.appId, "SdkInitConfig.appId");
        checkAppName(sdkInitConfig.appName);
        checkParamsNonNull(sdkInitConfig.versionName, "SdkInitConfig.versionName");
        checkParamsNonNull(sdkInitConfig.versionCode, "SdkInitConfig.versionCode");
        checkParamsNonNull(sdkInitConfig.channel, "SdkInitConfig.channel");
        this.sdkInitConfig=sdkInitConfig;
        // In any other process the method returns after storing the config: no listener is
        // registered, no plugin is loaded and the IMaterialListener is never called, so
        // isInitialized stays false there.
        if (DYProcessUtils.isMainProcess(sdkInitConfig.application)) {
            registerInitializeListener(initializeListener);
            // The plugin is fetched, its state checked and then initialized, all under the same
            // plugin name used by registerPlayerPluginLoadListenenr.
            ZeusPlatformUtils.fetchPlugin("com.zaltatro.ttm.player");
            ZeusPlatformUtils.checkPluginState("com.zaltatro.ttm.player");
            DYLogger.d("fetch video plugin");
            ZeusVideoPluginHelper.initZeusVideo(sdkInitConfig.application, true, new PluginInitCallback() {
                @Override
                public void onPluginInitFailed(String s) {
                    DYLogger.d("video plugin init failed :" + s);
                    // A plugin failure is reported through onMaterialGetFail, so the caller sees
                    // it the same way as a failed material fetch, and the wrapper is never
                    // initialized in that case.
                    listener.onMaterialGetFail(s);
                }

                @Override
                public void onPluginInitSuccess() {
                    DYLogger.d("video plugin init success");
                    // Posting moves the wrapper init and the material fetch onto the main thread
                    // and keeps them in order: init first, then fetchInitMaterial, which reports
                    // success or failure to the listener.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAwemeOpenSdkWrapper.init(sdkInitConfig, videoInitConfig, seriesInitConfig);
                            fetchInitMaterial(sdkInitConfig,listener);
                        }
                    });
                }
            });
        }



    }

    public boolean isAwemeInitialized() {
        // Reads the wrapper's own flag, which is separate from mIsInitialized and can differ from
        // it.
        return mAwemeOpenSdkWrapper.awemeInitialize;
    }

    public boolean isInitialized() {
        return mIsInitialized;
    }

    /**
     * 宿主APP直播初始化完成后需要主动回调此方法
     */
     public void notifyLiveInitSuccess() {
        // Makes no main-thread check, unlike notifyTTAdLoadFinished below.
        mAwemeOpenSdkWrapper.onLiveInitSuccess();
    }

    /**
     * 通知TT广告加载已完成
     */
    public void notifyTTAdLoadFinished() {
        checkMainThread("DouyinSdk.notifyTTAdLoadFinished(...)");
        mAwemeOpenSdkWrapper.onTTAdLoadFinished();
    }

    /**
     * 拉起C2卡片Activity
     *
     * @param context Context对象
     */
    public void openC2CardActivity(@NonNull Context context, C2CardActivityConfig activityConfig) {
        checkMainThread("DouyinSdk.openC2CardActivity(...)");
        checkParamsNonNull(context, "Context");
        if (activityConfig == null) activityConfig = new C2CardActivityConfig.Builder().build();
        mAwemeOpenSdkWrapper.openC2CardActivity(context, activityConfig);
    }

    /**
     * 拉起Feed预览页
     *
     * @param context Context对象
     */
    public void openFeedActivity(@NonNull Context context) {
        openFeedActivity(context, null);
    }

    /**
     * 拉起Feed预览页
     *
     * @param context Context对象
     */
    public void openFeedActivity(@NonNull Context context, FeedActivityConfig activityConfig) {
        checkMainThread("DouyinSdk.openFeedActivity(...)");
        checkParamsNonNull(context, "Context");
        if (activityConfig == null) activityConfig = new FeedActivityConfig.Builder().build();
        mAwemeOpenSdkWrapper.openFeedActivity(context, activityConfig);
    }

    /**
     * 拉起SeriesHomeActivity
     *
     * @param context Context对象
     */
    public void openSeriesHomeActivity(@NonNull Context context, SeriesHomeActivityConfig activityConfig) {
        checkMainThread("DouyinSdk.openSeriesHomeActivity(...)");
        checkParamsNonNull(context, "Context");
        if (activityConfig == null) activityConfig = new SeriesHomeActivityConfig.Builder().build();
        mAwemeOpenSdkWrapper.openSeriesHomeActivity(context, activityConfig);
    }

    /**
     * 拉起SeriesVideoActivity
     *
     * @param context Context对象
     */
    public void openSeriesVideoActivity(@NonNull Context context, @NonNull SeriesVideoActivityConfig activityConfig) {
        checkMainThread("DouyinSdk.openSeriesVideoActivity(...)");
        checkParamsNonNull(context, "Context");
        // Although the parameter is marked @NonNull, a null config or a null seriesId is logged
        // and the call returns without opening anything and without throwing.
        if (activityConfig == null || activityConfig.seriesId == null) {
            TTLogger.d("SeriesVideoActivityConfig or seriesId is null");
            return;
        }
        mAwemeOpenSdkWrapper.openSeriesVideoActivity(context, activityConfig);
    }


    /**
     * 注册初始化监听
     *
     * @param listener SDK初始化回调
     */
    public void registerInitializeListener(InitializeListener listener) {
        mAwemeOpenSdkWrapper.registerInitListener(listener);
    }

    /**
     * 注册播放器插件加载状态的监听
     * @param listener 状态监听
     */
    public void registerPlayerPluginLoadListenenr(PluginStateListener listener) {
        // Registers the listener for the same plugin name that initialize fetches and initializes.
        mAwemeOpenSdkWrapper.registerZeusLoadPluginListener("com.zaltatro.ttm.player", listener);
    }
    /**
     * 注册插件加载状态的监听
     *
     * @param listener 状态监听
     */
    public void registerPluginLoadListener(PluginStateListener listener) {
        // This overload passes no plugin name to the wrapper.
        mAwemeOpenSdkWrapper.registerZeusLoadPluginListener(listener);
    }

    /**
     * 重置广告加载完成状态
     */
    public void resetAdLoadFinished() {
        // Forwarded without a main-thread check, whereas notifyTTAdLoadFinished requires the main
        // thread.
        mAwemeOpenSdkWrapper.resetAdLoadFinished();
    }


    /**
     * 设置是否使用个性化推荐
     *
     * @param value 是否需要个性化推荐
     */
    public void setNeedPersonalRecommend(boolean value) {
        mAwemeOpenSdkWrapper.setNeedPersonalRecommend(value);
    }

    /**
     * 移除初始化监听
     *
     * @param listener SDK初始化回调
     */
    public void unregisterInitializeListener(InitializeListener listener) {
        // Removing the internal initializeListener this way would stop isInitialized from tracking
        // later outcomes, since only that listener writes the flag.
        mAwemeOpenSdkWrapper.unregisterInitListener(listener);
    }


}
