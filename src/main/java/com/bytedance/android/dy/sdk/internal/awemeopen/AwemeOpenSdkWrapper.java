/*
 * Wraps an init center obtained through AwemeReflectFacade and forwards host calls to it,
 * returning null, false, "" or doing nothing while no center exists. init fetches the center,
 * installs the host's series, ad, auth and live injections, and calls the center's init. The
 * InitListener passed there reports the result to the config's listener and to every listener in
 * initializeListenersList. On success it sets awemeInitialize, which the series-light and card
 * methods also require. An ad-load notice that arrives before the center exists is kept in
 * adLoadFinished and replayed during init; liveService stays null until onLiveInitSuccess runs.
 */
package com.bytedance.android.dy.sdk.internal.awemeopen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Pair;
import android.view.View;

import com.bytedance.android.dy.sdk.api.IOpenEESdkInitCenter;
import com.bytedance.android.dy.sdk.api.InitializeListener;
import com.bytedance.android.dy.sdk.api.SdkInitConfig;
import com.bytedance.android.dy.sdk.api.ad.AoCsjAdEventListener;
import com.bytedance.android.dy.sdk.api.base.CommonErrorInfo;
import com.bytedance.android.dy.sdk.api.base.VideoCommonCallback;
import com.bytedance.android.dy.sdk.api.c2card.C2CardActivityConfig;
import com.bytedance.android.dy.sdk.api.c2card.C2CardLayoutConfig;
import com.bytedance.android.dy.sdk.api.c2card.IC2CardLayout;
import com.bytedance.android.dy.sdk.api.card.ICardView;
import com.bytedance.android.dy.sdk.api.card.IVideoHozScrollCard;
import com.bytedance.android.dy.sdk.api.card.IVideoStdCard;
import com.bytedance.android.dy.sdk.api.event.PrivacyConfig;
import com.bytedance.android.dy.sdk.api.feed.EEFeedsHomePageConfig;
import com.bytedance.android.dy.sdk.api.feed.FeedActivityConfig;
import com.bytedance.android.dy.sdk.api.feed.FeedLayoutConfig;
import com.bytedance.android.dy.sdk.api.feed.IFeedLayout;
import com.bytedance.android.dy.sdk.api.feed.IGetMassTokenCallback;
import com.bytedance.android.dy.sdk.api.initialize.InitBaseInfo;
import com.bytedance.android.dy.sdk.api.initialize.InitListener;
import com.bytedance.android.dy.sdk.api.live.AoLiveInjection;
import com.bytedance.android.dy.sdk.api.live.AoLiveInjectionMethodObject;
import com.bytedance.android.dy.sdk.api.live.Callback;
import com.bytedance.android.dy.sdk.api.live.EELivePreviewCoverView;
import com.bytedance.android.dy.sdk.api.live.EELiveStatus;
import com.bytedance.android.dy.sdk.api.log.DYLogger;
import com.bytedance.android.dy.sdk.api.material.IVideoMaterialGet;
import com.bytedance.android.dy.sdk.api.series.AoSeriesAdListener;
import com.bytedance.android.dy.sdk.api.series.AoSeriesPayResultCallback;
import com.bytedance.android.dy.sdk.api.series.AoSeriesPlayConfig;
import com.bytedance.android.dy.sdk.api.series.ISeriesFeedLayout;
import com.bytedance.android.dy.sdk.api.series.ISeriesHomeLayout;
import com.bytedance.android.dy.sdk.api.series.SeriesFeedLayoutConfig;
import com.bytedance.android.dy.sdk.api.series.SeriesHomeActivityConfig;
import com.bytedance.android.dy.sdk.api.series.SeriesHomeLayoutConfig;
import com.bytedance.android.dy.sdk.api.series.SeriesVideoActivityConfig;
import com.bytedance.android.dy.sdk.api.series.light.ISeriesLight;
import com.bytedance.android.dy.sdk.api.series.light.ISeriesLightLayout;
import com.bytedance.android.dy.sdk.api.series.light.ISeriesLightManager;
import com.bytedance.android.dy.sdk.api.series.model.OpenSeriesDetail;
import com.bytedance.android.dy.sdk.api.series.model.SeriesLightManagerConfig;
import com.bytedance.android.dy.sdk.api.series.model.SeriesLightViewConfig;
import com.bytedance.android.dy.sdk.internal.awemeopen.series.SeriesInitConfig;
import com.bytedance.android.dy.sdk.internal.live.AwemeLiveEntrance;
import com.bytedance.android.dy.sdk.platform.PluginStateListener;
import com.bytedance.android.dy.sdk.platform.ZeusPlatformUtils;
import com.bytedance.android.live.base.api.ILiveOuterPreviewCoverView;
import com.bytedance.android.live.base.api.IOuterLiveService;
import com.bytedance.android.live.base.api.outer.data.OuterLiveStatus;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AwemeOpenSdkWrapper {

    private final long distributionScene = 3;

    /**
     * Stays null until getInitCenter succeeds, and may stay null after it; nearly every method
     * below checks it before use.
     */
    IOpenEESdkInitCenter openEESdkInitCenter = null;

    /**
     * Extra init listeners, notified after the config's own listener; registerInitListener keeps
     * entries unique by equals.
     */
    ArrayList<InitializeListener> initializeListenersList = new ArrayList<>();

    /**
     * Set to true only in the InitListener's onInitSuccess and never cleared here, so it marks a
     * completed init, not just a started one.
     */
    public boolean awemeInitialize = false;

    /**
     * Records an onTTAdLoadFinished call that came before the init center existed, so init can
     * forward it once the center is available.
     */
    public boolean adLoadFinished = false;

    /**
     * Filled lazily by getSeriesLightReuse and reused after that.
     */
    ISeriesLight seriesLight = null;

    /**
     * Set by onLiveInitSuccess; while null, the live injection returns null or does nothing.
     */
    IOuterLiveService liveService = null;

    /**
     * Overwrites any earlier center with whatever the facade returns now, including null.
     */
    void getInitCenter() {
        openEESdkInitCenter = AwemeReflectFacade.getOpenEESdkClass();
    }

    /**
     * Needs only the init center, not a finished init, unlike the series-light and card methods
     * further down.
     */
    public IC2CardLayout createC2CardLayout(Activity activity, C2CardLayoutConfig config) {
        if (openEESdkInitCenter == null) {
            return null;
        }
        return openEESdkInitCenter.createC2CardLayout(activity, config);
    }

    public IFeedLayout createFeedLayout(Activity activity, FeedLayoutConfig config) {
        if (openEESdkInitCenter == null) {
            return null;
        }
        return openEESdkInitCenter.createFeedLayout(activity, config);
    }

    public ISeriesFeedLayout createSeriesFeedLayout(Activity activity, SeriesFeedLayoutConfig config) {
        if (openEESdkInitCenter == null) {
            return null;
        }
        return openEESdkInitCenter.createSeriesFeedLayout(activity, config);
    }

    public ISeriesHomeLayout createSeriesHomeLayout(Activity activity, SeriesHomeLayoutConfig config) {
        if (openEESdkInitCenter == null) {
            return null;
        }
        return openEESdkInitCenter.createSeriesHomeLayout(activity, config);
    }

    /**
     * Returns null until init has reported success; otherwise delegates to the cached series
     * light.
     */
    public ISeriesLightLayout createSeriesLightView(SeriesLightViewConfig config) {
        if (!awemeInitialize || openEESdkInitCenter == null) {
            return null;
        }
        return getSeriesLightReuse().createSeriesLightView(config);
    }

    public ICardView createVideoHozScrollCard(IVideoHozScrollCard card) {
        if (!awemeInitialize || openEESdkInitCenter == null) {
            return null;
        }
        return openEESdkInitCenter.createVideoHozScrollCard(card);
    }

    public ICardView createVideoStdCard(int i, IVideoStdCard stdCard) {
        if (!awemeInitialize || openEESdkInitCenter == null) {
            return null;
        }
        return openEESdkInitCenter.createVideoStdCard(i, stdCard);
    }

    /**
     * Never returns null: a missing center or a null debug id both yield an empty string. The
     * debug id is fetched twice, once to test it and once to return it.
     */
    public String getDeviceId() {
        if (openEESdkInitCenter != null && openEESdkInitCenter.getDidInDebug() != null) {
            return openEESdkInitCenter.getDidInDebug();
        } else {
            return "";
        }
    }

    /**
     * Without a center the fixed value 1 is returned.
     */
    public int getLivePluginFlag() {
        if (openEESdkInitCenter != null) {
            return openEESdkInitCenter.getLivePluginFlag();
        }
        return 1;
    }

    /**
     * Without a center the callback is never invoked.
     */
    public void getMaaSToken(String defaultUrl, final IGetMassTokenCallback getMassTokenCallback) {
        if (openEESdkInitCenter != null) {
            openEESdkInitCenter.getMaaSToken(defaultUrl, getMassTokenCallback);
        }
    }

    public void getMaterials(Application application, String str, final IVideoMaterialGet materialGet) {
        if (openEESdkInitCenter == null) {
            return;
        }
        openEESdkInitCenter.getMaterials(application, str, materialGet);
    }

    public boolean getNeedPersonalRecommend() {
        if (openEESdkInitCenter == null) {
            return false;
        }
        return openEESdkInitCenter.getNeedPersonalRecommend();
    }

    /**
     * Before a successful init the call is dropped and the callback is never invoked.
     */
    @Deprecated
    public void getSeriesDetail(Long seriesId, int i, int i2, int i3, String str, VideoCommonCallback<OpenSeriesDetail, String> videoCommonCallback) {
        if (awemeInitialize && openEESdkInitCenter != null) {
            getSeriesLightReuse().getSeriesDetail(seriesId, i, i2, i3, str, videoCommonCallback);
        }
    }

    /**
     * Same gating as the overload above; this one reports errors as CommonErrorInfo instead of
     * String.
     */
    public void getSeriesDetail(Long seriesId, int i, int i2, String str, VideoCommonCallback<OpenSeriesDetail, CommonErrorInfo> videoCommonCallback) {
        if (awemeInitialize && openEESdkInitCenter != null) {
            getSeriesLightReuse().getSeriesDetail(seriesId, i, i2, str, videoCommonCallback);
        }
    }

    /**
     * Fetches the series light once and caches it. A null result is not cached, so it is fetched
     * again on the next call. The center is not null-checked here, so callers must check it first,
     * as every caller in this class does.
     */
    public ISeriesLight getSeriesLightReuse() {
        if (seriesLight == null) {
            seriesLight = openEESdkInitCenter.getSeriesLight();
        }
        return seriesLight;
    }

    /**
     * Must run before any method that needs awemeInitialize. Injections are set in this order:
     * auth, series play, ad configs, init itself, the replayed ad notice, live, then series ad
     * configs. Any null argument among the configs only turns off its optional parts.
     * sdkInitConfig and its privacyConfig and initializeListener are read without null checks.
     */
    public void init(final SdkInitConfig sdkInitConfig, VideoInitConfig videoInitConfig, final SeriesInitConfig seriesInitConfig) {
        DYLogger.d("AwemeOpenSdkWrapper.init(...)");
        // The center is looked up again on each init call, so a second init uses whatever the
        // facade returns at that time.
        getInitCenter();
        // With no center, the failure code -1 goes first to the config's listener, whose
        // exceptions are not caught, then to each registered listener. A registered listener that
        // throws has its stack trace printed, and the loop moves on to the next.
        if (openEESdkInitCenter == null) {
            DYLogger.d("openEESdkInitCenter = null, errorCode = -1");
            sdkInitConfig.initializeListener.onInitializeFail(-1);
            for (InitializeListener next : initializeListenersList) {
                try {
                    next.onInitializeFail(-1);
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
            return;
        }
        // The flag is set before any listener runs, so a listener may call the gated create
        // methods from inside onInitSuccess.
        final InitListener initListener = new InitListener() {
            public void onInitFail(int i) {
                DYLogger.d("Video onInitFail, code = " + i);
                sdkInitConfig.initializeListener.onInitializeFail(i);
                for (InitializeListener next : initializeListenersList) {
                    try {
                        next.onInitializeFail(i);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            }

            public void onInitSuccess() {
                DYLogger.d("Video onInitSuccess");
                awemeInitialize = true;
                sdkInitConfig.initializeListener.onInitializeSuccess();
                for (InitializeListener next : initializeListenersList) {
                    try {
                        next.onInitializeSuccess();
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            }
        };
        // When the host gives no ad event listener, null is passed to the center's init instead of
        // a wrapper.
        AoCsjAdEventListener hostAoCsjAdEventListener = null;
        if (sdkInitConfig.adEventListener != null) {
            hostAoCsjAdEventListener = new AoCsjAdEventListener() {
                public void onAdEvent(String str, Map<String, Object> map) {
                    sdkInitConfig.adEventListener.onAdEvent(str, map);
                }
            };
        }
        if (sdkInitConfig.authInjection != null) {
            openEESdkInitCenter.setAoAuthInjection(new HostAuthInjection(sdkInitConfig.authInjection));
        }
        // Always installed. Each method reads seriesInitConfig when it is called. Without a host
        // play config the defaults are: 0 unlocks, lock index 0, an empty uid, the pair (-1, -1),
        // no pay dialog view, the pay dialog shown automatically, and no ad shown.
        openEESdkInitCenter.setSeriesPlayInjection(new AoSeriesPlayConfig() {
            public int getAdUnLockNum(Long seriesId, int i, int i2, int i3, int i4) {
                if (seriesInitConfig == null || seriesInitConfig.seriesPlayConfig == null) {
                    return 0;
                }
                return seriesInitConfig.seriesPlayConfig.getAdUnLockNum(seriesId, i, i2, i3, i4);
            }

            public int getDefaultLockIndex(Long seriesId, int i) {
                if (seriesInitConfig == null || seriesInitConfig.seriesPlayConfig == null) {
                    return 0;
                }
                return seriesInitConfig.seriesPlayConfig.getDefaultLockIndex(seriesId, i);
            }

            public String getHostUid() {
                if (seriesInitConfig == null || seriesInitConfig.seriesPlayConfig == null) {
                    return "";
                }
                return seriesInitConfig.seriesPlayConfig.getHostUid();
            }

            public Pair<Integer, Integer> getLockIndexAndUnLockNum(Long seriesId) {
                if (seriesInitConfig == null || seriesInitConfig.seriesPlayConfig == null) {
                    return new Pair<>(-1, -1);
                }
                return seriesInitConfig.seriesPlayConfig.getLockIndexAndUnLockNum(seriesId);
            }

            public View getPayDialogView(JSONObject json, AoSeriesPayResultCallback payResultCallback) {
                if (seriesInitConfig == null || seriesInitConfig.seriesPlayConfig == null) {
                    return null;
                }
                return seriesInitConfig.seriesPlayConfig.getPayDialogView(json, payResultCallback);
            }

            public boolean isAutoShowSeriesPayDialog() {
                if (seriesInitConfig == null || seriesInitConfig.seriesPlayConfig == null) {
                    return true;
                }
                return seriesInitConfig.seriesPlayConfig.isAutoShowSeriesPayDialog();
            }

            public void showAd(Activity activity, AoSeriesAdListener adListener) {
                if (seriesInitConfig != null && seriesInitConfig.seriesPlayConfig != null) {
                    seriesInitConfig.seriesPlayConfig.showAd(activity, adListener);
                }
            }
        });
        // Each ad injection below is set only when both videoInitConfig and that particular field
        // are non-null.
        if (!(videoInitConfig == null || videoInitConfig.feedDrawAdConfig == null)) {
            openEESdkInitCenter.setFeedDrawAdConfigInjection(videoInitConfig.feedDrawAdConfig);
        }

        if (!(videoInitConfig == null || videoInitConfig.hostFeedInsertAdProvider == null)) {
            openEESdkInitCenter.setHostFeedInsertAdProviderInjection(videoInitConfig.hostFeedInsertAdProvider);
        }

        if (!(videoInitConfig == null || videoInitConfig.c2CardAdConfig == null)) {
            openEESdkInitCenter.setC2CardAdConfigInjection(videoInitConfig.c2CardAdConfig);
        }

        if (!(videoInitConfig == null || videoInitConfig.hostC2CardInsertAdProvider == null)) {
            openEESdkInitCenter.setHostC2CardInsertAdProviderInjection(videoInitConfig.hostC2CardInsertAdProvider);
        }
        // A fresh PrivacyConfig is built field by field from the host's privacyConfig.
        PrivacyConfig privacyConfig = new PrivacyConfig();
        privacyConfig.isCanUseMac = sdkInitConfig.privacyConfig.isCanUseMac;
        privacyConfig.isCanUseImei = sdkInitConfig.privacyConfig.isCanUseImei;
        privacyConfig.isCanUseOaId = sdkInitConfig.privacyConfig.isCanUseOaId;
        privacyConfig.isCanUseIccId = sdkInitConfig.privacyConfig.isCanUseIccId;
        privacyConfig.isCanUseAndroidId = sdkInitConfig.privacyConfig.isCanUseAndroidId;
        privacyConfig.isCanUseOperatorInfo = sdkInitConfig.privacyConfig.isCanUseOperatorInfo;

        DYLogger.d("call video init(...)");

        // onlySeries and collectJumpDY fall back to false when their config object is null.
        openEESdkInitCenter.init(new InitBaseInfo(sdkInitConfig.application, sdkInitConfig.appId, sdkInitConfig.appName,
                sdkInitConfig.versionName, sdkInitConfig.versionCode, sdkInitConfig.channel,
                (seriesInitConfig != null && seriesInitConfig.onlySeries),
                (videoInitConfig != null && videoInitConfig.collectJumpDY),
                sdkInitConfig.isNightMode, sdkInitConfig.initExtra), privacyConfig,
                sdkInitConfig.isDebug, initListener, hostAoCsjAdEventListener);
        // Replays an ad-load notice that came before this center existed. adLoadFinished is left
        // set until resetAdLoadFinished clears it.
        if (adLoadFinished) {
            openEESdkInitCenter.notifyTTAdLoadFinished();
        }
        // Set after init; every method depends on liveService, which is filled in separately by
        // onLiveInitSuccess.
        AoLiveInjection liveInjection = new AoLiveInjection() {
            public EELivePreviewCoverView createPreviewCover(Context context, final EELiveStatus liveStatus, final Callback callback) {
                if (liveService != null) {
                    try {
                        // Any failure from the live service, including a failed cast, is printed
                        // and leads to the null return below.
                        final ILiveOuterPreviewCoverView previewCoverView = (ILiveOuterPreviewCoverView) liveService.callExpandMethod("add_small_video_live_preview_cover", context, new OuterLiveStatus(liveStatus.openUserId, liveStatus.liveRoomId), new LiveStatusCallbackAdapter(callback));
                        return new LivePreviewCoverViewWrapper(previewCoverView);
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
                return null;
            }

            public EELiveStatus fetchBatchStatus(String str) throws Exception {
                if (liveService != null) {
                    // Unlike the other live methods, errors here reach the caller: a null or empty
                    // map raises IOException. JSONException from toLiveStatus also propagates.
                    // Without a live service the result is null.
                    Map map = (Map) liveService.callExpandMethod("query_small_video_live_status", str);
                    if (map == null) {
                        throw new IOException("map is null");
                    } else if (map.size() == 0) {
                        throw new IOException("map.size == 0");
                    }
                    return toLiveStatus(new JSONObject(map));
                }
                return null;
            }

            public void sendRecommendStatus(String str, int i, float f, JSONObject extra) {
                if (liveService != null) {
                    try {
                        // Keys missing from extra become 0 or an empty string through optLong and
                        // optString. Everything thrown here, including a null extra, is caught and
                        // printed.
                        liveService.callExpandMethod("send_small_video_feeds_recommend", str, Integer.valueOf(i), Double.valueOf((double) f), "3", "", extra.optLong("group_id"), extra.optString("author_id"), extra.optString("request_id"));
                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            }
        };
        openEESdkInitCenter.setAoLiveInjection(liveInjection);
        if (!(seriesInitConfig == null || seriesInitConfig.seriesDrawAdConfig == null)) {
            openEESdkInitCenter.setSeriesDrawAdConfigInjection(seriesInitConfig.seriesDrawAdConfig);
        }

        if (!(seriesInitConfig == null || seriesInitConfig.hostSeriesInsertAdProvider == null)) {
            openEESdkInitCenter.setHostSeriesInsertAdProviderInjection(seriesInitConfig.hostSeriesInsertAdProvider);
        }
    }

    /**
     * Returns null until init has reported success.
     */
    public ISeriesLightManager initSeriesLight(SeriesLightManagerConfig seriesLightManagerConfig) {
        if (!awemeInitialize || openEESdkInitCenter == null) {
            return null;
        }
        return getSeriesLightReuse().initSeriesLight(seriesLightManagerConfig);
    }

    /**
     * Looks up the live service and registers a method object with it. The seed callbacks read
     * openEESdkInitCenter at call time rather than capturing it. If the lookup or the registration
     * throws, the error is printed; liveService may then already be set even though registration
     * failed.
     */
    public void onLiveInitSuccess() {
        try {
            this.liveService = (IOuterLiveService) new AwemeLiveEntrance().getLiveOuterRoomService();
            this.liveService.callExpandMethod("add_small_video_method_obj", new AoLiveInjectionMethodObject() {
                public void sendSeedOpen(String str) {
                    openEESdkInitCenter.sendSeedOpen(str);
                }

                public void sendSeedRecommend(String str, int i, long j, long j2, String str2) {
                    openEESdkInitCenter.sendSeedRecommend(str, i, j, j2, str2);
                }
            });
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }

    /**
     * Forwards directly when the center exists; otherwise only the flag is set, and init forwards
     * it later.
     */
    public void onTTAdLoadFinished() {
        if (openEESdkInitCenter == null) {
            adLoadFinished = true;
        } else {
            openEESdkInitCenter.notifyTTAdLoadFinished();
        }
    }

    public void openC2CardActivity(Context context, C2CardActivityConfig c2CardActivityConfig) {
        if (openEESdkInitCenter == null) {
            return;
        }
        openEESdkInitCenter.openC2CardActivity(context, c2CardActivityConfig);
    }

    /**
     * Translates the activity config into the center's home-page config one field at a time, so a
     * field added to either type has to be copied here too.
     */
    public void openFeedActivity(Context context, FeedActivityConfig feedActivityConfig) {
        if (openEESdkInitCenter == null) {
            return;
        }
        EEFeedsHomePageConfig homePageConfig = new EEFeedsHomePageConfig();
        homePageConfig.showBackButton = feedActivityConfig.showBackButton;
        homePageConfig.isTeenagerModel = feedActivityConfig.isTeenagerModel;
        homePageConfig.uselessFollowChannel = feedActivityConfig.uselessFollowChannel;
        homePageConfig.showSeriesChannel = feedActivityConfig.showSeriesChannel;
        homePageConfig.series = feedActivityConfig.series;
        homePageConfig.enterAid = feedActivityConfig.enterAid;
        homePageConfig.enterOpenAid = feedActivityConfig.enterOpenAid;
        homePageConfig.enterOpenAids = feedActivityConfig.enterOpenAids;
        homePageConfig.enterAids = feedActivityConfig.enterAids;
        homePageConfig.enterFrom = feedActivityConfig.enterFrom;
        homePageConfig.liveRoomId = feedActivityConfig.liveRoomId;
        homePageConfig.contentScene = feedActivityConfig.contentScene;
        homePageConfig.showComment = feedActivityConfig.showComment;
        homePageConfig.showCollect = feedActivityConfig.showCollect;
        homePageConfig.needRefresh = feedActivityConfig.needRefresh;
        homePageConfig.needLoadMore = feedActivityConfig.needLoadMore;
        homePageConfig.needCustomLoadMore = feedActivityConfig.needCustomLoadMore;
        openEESdkInitCenter.openFeedActivity(context, homePageConfig);
    }

    public void openSeriesHomeActivity(Context context, SeriesHomeActivityConfig seriesHomeActivityConfig) {
        if (openEESdkInitCenter == null) {
            return;
        }
        openEESdkInitCenter.openSeriesHomeActivity(context, seriesHomeActivityConfig);
    }

    public void openSeriesVideoActivity(Context context, SeriesVideoActivityConfig seriesVideoActivityConfig) {
        if (openEESdkInitCenter == null) {
            return;
        }
        openEESdkInitCenter.openSeriesVideoActivity(context, seriesVideoActivityConfig);
    }

    /**
     * A listener registered after init has finished is not told the earlier result; it only hears
     * about later init calls.
     */
    public void registerInitListener(InitializeListener initializeListener) {
        if (!initializeListenersList.contains(initializeListener)) {
            initializeListenersList.add(initializeListener);
        }
    }

    public void registerZeusLoadPluginListener(PluginStateListener pluginStateListener) {
        // Uses a fixed plugin name; the overload below takes the name from the caller.
        ZeusPlatformUtils.registerZeusPluginLoadStateListener("com.zaltatro.saas.video", pluginStateListener);
    }

    public void registerZeusLoadPluginListener(String str, PluginStateListener pluginStateListener) {
        ZeusPlatformUtils.registerZeusPluginLoadStateListener(str, pluginStateListener);
    }

    /**
     * Clears the pending notice, so a later init will not forward it to the center.
     */
    public void resetAdLoadFinished() {
        adLoadFinished = false;
    }

    // Only a live status of 1 keeps the room id; otherwise the room id is reported as 0.
    final EELiveStatus toLiveStatus(JSONObject json) throws JSONException {
        // getString, getInt and getLong throw JSONException when a key is missing. For example,
        // open_live_status 2 with room_id 5 yields room id 0, while status 1 keeps 5.
        String string = json.getString("open_user_id");
        int liveStatus = json.getInt("open_live_status");
        long roomId = json.getLong("room_id");
        if (liveStatus == 1) {
            return new EELiveStatus(string, roomId);
        }
        return new EELiveStatus(string, 0L);
    }

    /**
     * Forwards to each of the live service and the init center that is currently present; when
     * neither exists the value is not stored anywhere.
     */
    public void setNeedPersonalRecommend(boolean z) {
        if (liveService != null) {
            liveService.setNeedPersonalRecommend(z);
        }
        if (openEESdkInitCenter != null) {
            openEESdkInitCenter.setNeedPersonalRecommend(z);
        }
    }

    public void unregisterInitListener(InitializeListener initializeListener) {
        initializeListenersList.remove(initializeListener);
    }
}
