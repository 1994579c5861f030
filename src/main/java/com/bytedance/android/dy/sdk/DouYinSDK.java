/*
 * Singleton entry point that stores the setup configs and forwards nearly every feature call to
 * DouYinVideoSDK.getInstance(). init must come first: it stores the SdkInitConfig that start,
 * startBroadcast and initLiveInner all read. intVideoConfig and intSeriesConfig only store values,
 * so they count only if called before start, which passes whatever is stored at that moment,
 * possibly null. start may set up broadcast first and then asks DouYinVideoSDK to initialize. Its
 * listener runs initLiveInner, which checks the live plugin flag bits and, if allowed, starts
 * LiveSdkWrapper. That callback is what sets isLiveInit.
 */
package com.bytedance.android.dy.sdk;

import android.app.Activity;
import android.content.Context;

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
import com.bytedance.android.dy.sdk.internal.awemeopen.IMaterialListener;
import com.bytedance.android.dy.sdk.internal.awemeopen.VideoInitConfig;
import com.bytedance.android.dy.sdk.internal.awemeopen.series.SeriesInitConfig;
import com.bytedance.android.dy.sdk.internal.live.AwemeLiveEntrance;
import com.bytedance.android.dy.sdk.live.LiveSdkWrapper;
import com.bytedance.android.dy.sdk.platform.PluginStateListener;
import com.bytedance.android.dy.sdk.platform.ZeusPlatformUtils;
import com.bytedance.android.live.base.api.IOuterLiveRoomService;
import com.bytedance.android.openlive.broadcast.DouyinBroadcastApi;

/**
 * SDK的Android入口
 */
public class DouYinSDK {

    //region 1. Initialization
    private static final String TAG_INIT = "DouYinSDK_init";

    /**
     * Set only by init. While it is null, start and startBroadcast log an error and return, and
     * initLiveInner reads fields from it without a null check.
     */
    private SdkInitConfig mSdkInitConfig;
    /**
     * Stays null unless intSeriesConfig succeeded before start; start passes it to initialize as
     * is.
     */
    private SeriesInitConfig mSeriesInitConfig;
    /**
     * Stays null unless intVideoConfig succeeded before start; start passes it to initialize as
     * is.
     */
    private VideoInitConfig mVideoInitConfig;
    /**
     * Becomes true only inside the live init finish callback and is never reset; isLiveReady
     * returns it.
     */
    boolean isLiveInit = false;

    //region 6.直播初始化
    private static AwemeLiveEntrance liveEntrance = new AwemeLiveEntrance();
    /**
     * Owned by the single instance and used only by initLiveInner.
     */
    private final LiveSdkWrapper mLiveSdkWrapper = new LiveSdkWrapper();

    /**
     * Private, so Holder.INSTANCE is the only instance.
     */
    private DouYinSDK() {
    }

    /**
     * Holder is loaded and INSTANCE created on the first call only, and class initialization runs
     * once, so every caller gets the same object.
     */
    public static DouYinSDK getInstance() {
        return DouYinSDK.Holder.INSTANCE;
    }

    private static class Holder {
        private static final DouYinSDK INSTANCE = new DouYinSDK();
    }

    /**
     * 与 {@link DouYinSDK#start()} 方法进行配合使用
     *
     * @param sdkInitConfig 初始化配置
     * @return boolean类型，初始化调用成功或失败，参数无效的情况会返回失败
     */
    public boolean init(SdkInitConfig sdkInitConfig) {
        // A null config is rejected without touching the stored one, so a config from an earlier
        // call stays in effect.
        if (sdkInitConfig == null) {
            return false;
        }

        DYLogger.d("DouYinSDK.init(...)");

        // A repeated call replaces the stored config; start reads whichever config was stored
        // last.
        this.mSdkInitConfig = sdkInitConfig;
        // The config's application is handed to ZeusPlatformUtils.initZeus here, before start
        // runs.
        ZeusPlatformUtils.initZeus(sdkInitConfig.application);

        return true;
    }

    /**
     * 短视频初始化参数
     */
    public boolean intVideoConfig(VideoInitConfig videoInitConfig) {
        // Null returns false and keeps any earlier value; setting this after start has no effect
        // on that start call.
        if (videoInitConfig == null) {
            return false;
        } else {
            this.mVideoInitConfig = videoInitConfig;
        }
        return true;
    }

    /**
     * 短剧初始化参数
     */
    public boolean intSeriesConfig(SeriesInitConfig seriesInitConfig) {
        // Same rule as intVideoConfig: null is refused, and the value must be set before start to
        // reach initialize.
        if (seriesInitConfig == null) {
            return false;
        } else {
            this.mSeriesInitConfig = seriesInitConfig;
        }
        return true;
    }

    /**
     * 与 {@link DouYinSDK#init(SdkInitConfig)} 方法配合使用，须在init之后调用
     */
    public void start() {
        // Without a prior successful init there is nothing to pass on, so nothing starts and no
        // listener fires.
        if (mSdkInitConfig == null) {
            DYLogger.e("has not involve init method before !");
            return;
        }
        DYLogger.d("DouYinSDK.start()");
        if (mSdkInitConfig.isInitBroadcast) {
            DYLogger.d("DouYinSDK.start() -- isInitBroadcast");
            DouyinBroadcastApi.init(mSdkInitConfig);

            // Broadcast-only mode returns before initialize, so video and live setup never run and
            // isLiveInit stays false.
            if (mSdkInitConfig.initBroadcastOnly) {
                DYLogger.d("DouYinSDK.start() -- initBroadcastOnly");
                return;
            }
        }
        // Both listener paths call initLiveInner, so live setup is attempted whether the material
        // fetch succeeded or failed.
        DouYinVideoSDK.getInstance().initialize(mSdkInitConfig, mVideoInitConfig, mSeriesInitConfig, new IMaterialListener() {
            @Override
            public void onMaterialGetSuccess() {
                initLiveInner();
            }

            @Override
            public void onMaterialGetFail(String s) {
                initLiveInner();
            }
        });
    }

    /**
     * 直播开始init
     */
    public void startBroadcast() {
        // Unlike start, this ignores isInitBroadcast and initBroadcastOnly and always calls
        // DouyinBroadcastApi.init.
        if (mSdkInitConfig == null) {
            DYLogger.e("has not involve init method before !");
            return;
        }

        DouyinBroadcastApi.init(mSdkInitConfig);
    }

    /**
     * Bit 0x1 allows live setup; bit 0x2 requires forceInitLive. For example, flag 0 or 2 skips at
     * the first check. Flag 1 goes ahead. Flag 3 is skipped unless forceInitLive is true.
     */
    final void initLiveInner() {
        int flag = DouYinVideoSDK.getInstance().getLivePluginFlag();
        // flag <== 0x1
        if ((flag & 0x1) == 0) {
            // ban init live
            DYLogger.d("skip init live; flag=" + flag);
            return;
        }

        // flag <== 0x2
        if (((flag & 0x2) == 0x2) && !mSdkInitConfig.forceInitLive) {
            // ban init live
            DYLogger.d("skip init live; forceInitLive=false; flag=" + flag);
            return;
        }


        // Only this callback marks live as ready and notifies DouYinVideoSDK, so a setup that
        // never finishes leaves isLiveReady false.
        mLiveSdkWrapper.init(mSdkInitConfig, new LiveSdkWrapper.ILiveInitFinishCallback() {
            @Override
            public void onLiveInitFinished() {
                DYLogger.d("onLiveInitFinish");
                isLiveInit = true;
                DouYinVideoSDK.getInstance().notifyLiveInitSuccess();
            }
        });
    }
    //endregion 中台SDK初始化

    // region 2. 短视频
    //region 2.1 短视频Feed流页面
    /**
     * （短视频）启动Feed流播放页面
     * <p>
     * 或者使用下方的 {@link DouYinSDK#openSVideoFeedActivity(Context, FeedActivityConfig)} 可配置更多参数
     */
    public void openSVideoFeedActivity(Context context) {
        DYLogger.d("openSVideoFeedActivity context=" + context);
        // The short form passes no config; use the overload below to pass a FeedActivityConfig.
        DouYinVideoSDK.getInstance().openFeedActivity(context);
    }

    /**
     * （短视频）启动Feed流播放页面
     * <p>
     * 或者使用上方的 {@link DouYinSDK#openSVideoFeedActivity(Context)} 进行简单配置
     */
    public void openSVideoFeedActivity(Context context, FeedActivityConfig config) {
        DYLogger.d("openSVideoFeedActivity context=" + context, " feedLayoutConfig=" + config);
        DouYinVideoSDK.getInstance().openFeedActivity(context, config);
    }

    /**
     * 创建Feed流播放页面布局
     */
    public IFeedLayout createSVideoFeedLayout(Activity activity) {
        DYLogger.d("createSVideoFeedLayout activity=" + activity);
        // Same call as the overload below, with null passed as the FeedLayoutConfig.
        return DouYinVideoSDK.getInstance().createFeedLayout(activity, null);
    }

    /**
     * 创建Feed流播放页面布局
     */
    public IFeedLayout createSVideoFeedLayout(Activity activity, FeedLayoutConfig config) {
        DYLogger.d("createSVideoFeedLayout activity=" + activity + " feedLayoutConfig=" + config);
        return DouYinVideoSDK.getInstance().createFeedLayout(activity, config);
    }
    //endregion Feed流页面

    //region 3 短剧
    /**
     * 打开短剧主页
     */
    public void openSeriesHomeActivity(Context context) {
        DYLogger.d("openSeriesHomeActivity context=" + context);
        // Passes null as the SeriesHomeActivityConfig; the overload below forwards a
        // caller-supplied one.
        DouYinVideoSDK.getInstance().openSeriesHomeActivity(context, null);
    }

    /**
     * 创建短剧的feed流
     */
    public ISeriesFeedLayout createSeriesFeedLayout(Activity activity, SeriesFeedLayoutConfig config) {
        DYLogger.d("createSeriesFeedLayout activity=" + activity + " SeriesFeedLayoutConfig =" + config);
        return DouYinVideoSDK.getInstance().createSeriesFeedLayout(activity, config);
    }

    /**
     * 打开短剧主页
     */
    public void openSeriesHomeActivity(Context context, SeriesHomeActivityConfig config) {
        DYLogger.d("openSeriesHomeActivity context=" + context, " SeriesHomeActivityConfig=" + config);
        DouYinVideoSDK.getInstance().openSeriesHomeActivity(context, config);
    }

    /**
     * 创建短剧主页布局
     */
    public ISeriesHomeLayout createSeriesHomeLayout(Activity activity) {
        DYLogger.d("createSeriesHomeLayout activity=" + activity);
        // Same as the overload below, with a null SeriesHomeLayoutConfig.
        return DouYinVideoSDK.getInstance().createSeriesHomeLayout(activity, null);
    }

    /**
     * 创建短剧主页布局
     */
    public ISeriesHomeLayout createSeriesHomeLayout(Activity activity, SeriesHomeLayoutConfig config) {
        DYLogger.d("createSeriesHomeLayout activity=" + activity + " SeriesHomeLayoutConfig=" + config);
        return DouYinVideoSDK.getInstance().createSeriesHomeLayout(activity, config);
    }

    /**
     * 打开直接播放页面播放短剧Card
     */
    public void openSeriesVideoActivity(Context context) {
        DYLogger.d("openSeriesVideoActivity context=" + context);
        // Passes null as the SeriesVideoActivityConfig.
        DouYinVideoSDK.getInstance().openSeriesVideoActivity(context, null);
    }

    /**
     * 打开直接播放页面播放短剧Card
     */
    public void openSeriesVideoActivity(Context context, SeriesVideoActivityConfig config) {
        DYLogger.d("openSeriesVideoActivity context=" + context, " SeriesVideoActivityConfig=" + config);
        DouYinVideoSDK.getInstance().openSeriesVideoActivity(context, config);
    }
    //endregion 短剧

    //region 4. 短视频卡片

    /**
     * 创建短视频均分高度卡片
     */
    public ICardView createVideoStdCard(int type, IVideoStdCard listener) {
        // type is forwarded unchanged; getVideoStdCard reaches the same delegate method.
        return DouYinVideoSDK.getInstance().createVideoStdCard(type, listener);
    }

    /**
     * 创建短视频横向滚动卡片
     */
    public ICardView createVideoHozScrollCard(IVideoHozScrollCard listener) {
        return DouYinVideoSDK.getInstance().createVideoHozScrollCard(listener);
    }

    /**
     * 打开C2卡片页面
     */
    public void openC2CardActivity(Context context, C2CardActivityConfig config) {
        DYLogger.d("openC2CardActivity context=" + context, " C2CardActivityConfig=" + config);
        DouYinVideoSDK.getInstance().openC2CardActivity(context, config);
    }
    //endregion

    //region 5. 链路透传

    /**
     * 选集获取短剧
     */
    @Deprecated
    public void getSeriesDetail(Long seriesId, int priceType, int sort, int pageSize, String strPlayList, VideoCommonCallback<OpenSeriesDetail, String> listener) {
        // Older overload that takes pageSize and reports errors as a String, unlike the
        // CommonErrorInfo overload below.
        DouYinVideoSDK.getInstance().getSeriesDetail(seriesId, priceType, sort, pageSize, strPlayList, listener);
    }

    /**
     * 选集获取短剧
     */
    public void getSeriesDetail(Long seriesId, int priceType, int sort, String strPlayList, VideoCommonCallback<OpenSeriesDetail, CommonErrorInfo> listener) {
        // Forwards to the delegate's overload without pageSize; errors come back as
        // CommonErrorInfo.
        DouYinVideoSDK.getInstance().getSeriesDetail(seriesId, priceType, sort, strPlayList, listener);
    }

    /**
     * 创建短剧弹窗获取短剧
     */
    public ISeriesLightLayout createSeriesLightView(SeriesLightViewConfig config) {
        return DouYinVideoSDK.getInstance().createSeriesLightView(config);
    }

    /**
     * 初始化点开短剧链路
     */
    public ISeriesLightManager initSeriesLight(SeriesLightManagerConfig config) {
        return DouYinVideoSDK.getInstance().initSeriesLight(config);
    }

    //endregion 链路透传

    //region 6.打开CLayout组件
    public IC2CardLayout createC2CardLayout(Activity activity, C2CardLayoutConfig config) {
        return DouYinVideoSDK.getInstance().createC2CardLayout(activity, config);
    }

    //endregion 打开CLayout

    //region 7.接口调用
    /**
     * 修改 个性化推荐/非个性化推荐 开关状态
     */
    public void setNeedPersonalRecommend(boolean recommend) {
        // The switch state is kept by the delegate; getNeedPersonalRecommend reads it from there.
        DouYinVideoSDK.getInstance().setNeedPersonalRecommend(recommend);
    }

    public boolean getNeedPersonalRecommend() {
        return DouYinVideoSDK.getInstance().getNeedPersonalRecommend();
    }

    public String getDeviceId() {
        return DouYinVideoSDK.getInstance().getDeviceId();
    }

    public void getMaaSToken(String scene, IGetMassTokenCallback callback) {
        // The token comes back through callback, not as a return value.
        DouYinVideoSDK.getInstance().getMaaSToken(scene, callback);
    }
    //endregion 7.接口调用

    //region 8.是否初始化成功
    public boolean isSVideoReady() {
        // Reflects the delegate's own flag, so it is separate from isLiveReady and
        // isBroadcastReady.
        return DouYinVideoSDK.getInstance().isAwemeInitialized();
    }

    public boolean isLiveReady() {
        // False if start never ran, returned in broadcast-only mode, was blocked by the flag bits,
        // or live setup has not finished.
        return isLiveInit;
    }

    public boolean isBroadcastReady() {
        // Read from DouyinBroadcastApi, so it can be true after startBroadcast alone.
        return DouyinBroadcastApi.isBroadcastInited();
    }

    public void registerInitializeListener(InitializeListener listener) {
        // Listeners are held by DouYinVideoSDK; pair this with unregisterInitializeListener.
        DouYinVideoSDK.getInstance().registerInitializeListener(listener);
    }

    public void unregisterInitializeListener(InitializeListener listener) {
        DouYinVideoSDK.getInstance().unregisterInitializeListener(listener);
    }
    //endregion

    //region 9. 内部使用
    /**
     * for 内部使用
     */
    public void registerPluginLoadListener(PluginStateListener listener) {
        DouYinVideoSDK.getInstance().registerPluginLoadListener(listener);
    }

    /**
     * for 内部使用
     */
    public void registerPlayerPluginLoadListener(PluginStateListener listener) {
        // Forwards to the delegate method spelled registerPlayerPluginLoadListenenr.
        DouYinVideoSDK.getInstance().registerPlayerPluginLoadListenenr(listener);
    }

    /**
     * 通知TTAd加载完成
     */
    public void notifyTTAdLoadFinished() {
        DYLogger.d("notifyTTAdLoadFinished");
        DouYinVideoSDK.getInstance().notifyTTAdLoadFinished();
    }

    /**
     * 创建短视频卡片(兼容老接口，推荐使用createVideoStdCard)
     */
    public ICardView getVideoStdCard(int suggestHeight, IVideoStdCard element) {
        // suggestHeight is passed as the first argument of createVideoStdCard, the same slot
        // createVideoStdCard fills with type.
        return DouYinVideoSDK.getInstance().createVideoStdCard(suggestHeight, element);
    }

    /**
     * 创建短视频横向滚动卡片(兼容老接口，推荐使用createVideoHozScrollCard)
     */
    public ICardView getVideoHozScrollCard(IVideoHozScrollCard element) {
        return DouYinVideoSDK.getInstance().createVideoHozScrollCard(element);
    }

    //endregion

    //region 10. 直播 api
    public static IOuterLiveRoomService getLiveOuterRoomService() {
        // Static and backed by the static liveEntrance, so it does not go through getInstance or
        // need init.
        return liveEntrance.getLiveOuterRoomService();
    }

    //endregion
}
