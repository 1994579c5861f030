/*
 * Loads a plugin by package name through the plugin framework, gets its ILiveAdApi by calling a
 * static getImpl method in the plugin's class loader, initializes it and forwards token requests
 * and named calls to it. init stores the app id, may ask the framework to fetch the plugin, then
 * queues prepare and realInit on a single-thread executor. When the plugin is not yet installed,
 * prepare registers a state listener that loads it after install and reruns the init task after
 * load. All state is static and shared. The setters only shape init and getAdToken if they are
 * called before them.
 */
package com.bytedance.android.liveadplugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.android.live.base.api.JavaCallsUtils;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.volcengine.zeus.Zeus;
import com.volcengine.zeus.ZeusPluginStateListener;
import com.volcengine.zeus.plugin.PluginManager;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class LiveAdApiHelper {

    public interface IHostAdTokenProvider {
        String getAdToken();
    }

    public static final String PLUGIN_PACKAGE_NAME = "com.zaltatro.live.ad";
    private static final String TAG = "LiveAdApiHelper";
    /**
     * Single worker thread; init and the listener both queue their work here, so prepare, loading
     * and realInit reached through them run one after another in submission order.
     */
    public static final ScheduledExecutorService sExecutor = Executors.newSingleThreadScheduledExecutor(
            new DefaultThreadFactory());

    private static IHostAdTokenProvider hostAdTokenProvider = null;
    /**
     * Set only by setPangleSDKInited; chooses between the host provider and the ad SDK inside
     * tryGetAdFromHost.
     */
    private static boolean hasPangleInited = false;

    /**
     * When false, init does nothing and getAdToken never touches the plugin.
     */
    private static boolean enableInit = true;
    private static boolean fetchPlugin = true;

    private static boolean hasInit = false;

    /**
     * Makes sure prepare registers at most one state listener.
     */
    private static boolean stateListenerRegistered = false;

    /**
     * The init task is built first so that prepare can hand it to the state listener to run later
     * if the plugin is not ready yet.
     */
    private static void asyncInit(final Context context) {
        sExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final Runnable initTask = new Runnable() {
                    @Override
                    public void run() {
                        realInit(context);
                    }
                };

                // A false result means the plugin is not installed (a listener now waits for it)
                // or could not be loaded; in both cases realInit is not run from here.
                if (!prepare(initTask)) {
                    return;
                }

                initTask.run();
            }
        });

    }

    /**
     * Returns null when no plugin instance can be obtained; otherwise the plugin's result is
     * passed through unchanged.
     */
    public static Object call(String name, HashMap<String, String> args) {
        ILiveAdApi api = getLiveAdApiInst();
        if (api != null) {
            return api.call(name, args);
        }

        return null;
    }

    /**
     * With init disabled the token comes from the host path; otherwise a missing instance or a
     * null token both yield an empty string, so this method never returns null.
     */
    public static String getAdToken() {

        if (!enableInit) {
            return tryGetAdFromHost();
        } else {

            ILiveAdApi liveAdApi = getLiveAdApiInst();
            if (liveAdApi != null) {
                String adToken = liveAdApi.getAdToken();
                if (adToken != null) {
                    return adToken;
                }
            }

            return "";
        }
    }

    private static ILiveAdApi liveAdApi;

    /**
     * Only a non-null result is cached, so each call repeats the class-loader lookup and
     * reflective getImpl call until one succeeds.
     */
    private static ILiveAdApi getLiveAdApiInst() {
        if (liveAdApi == null) {
            liveAdApi = (ILiveAdApi) JavaCallsUtils.callStaticMethodWithClassLoader(
                    "com.bytedance.android.livead.plugin.InitHelper",
                    "getImpl",
                    PluginManager.getInstance().getPlugin(PLUGIN_PACKAGE_NAME).mClassLoader);
        }

        return liveAdApi;
    }


    private static String liveAdAppId = "";

    /**
     * Callers must have initialized the plugin framework first; if it is not ready this returns
     * early, nothing is queued, and init has to be called again later.
     */
    public static void init(Context context, String adAppId) {

        if (!enableInit) {
            return;
        }

        // Stored before the framework check so that realInit, which may run much later from the
        // listener, reads the most recent app id.
        liveAdAppId = adAppId;

        if (!Zeus.hasInit()) {
            Log.i(TAG, "init: Zeus hasInit = false");
            return;
        }

        if (fetchPlugin) {
            Zeus.fetchPlugin(PLUGIN_PACKAGE_NAME);
        }

        asyncInit(context);
    }

    /**
     * Returns true only when the plugin ends up loaded. If it is missing, the first call registers
     * a listener and returns false. Later calls return false without registering another listener,
     * so only the first initTask, with its captured context, is rerun after load.
     */
    static boolean prepare(final Runnable initTask) {
        if (!Zeus.isPluginInstalled(PLUGIN_PACKAGE_NAME)) {
            if (stateListenerRegistered) {
                return false;
            }
            stateListenerRegistered = true;
            Zeus.registerPluginStateListener(new ZeusPluginStateListener() {
                @Override
                public void onPluginStateChange(String pluginName, int state, Object... args) {
                    if (PLUGIN_PACKAGE_NAME.equals(pluginName)) {

                        // 6: installed
                        if (state == 6) {
                            // Loading is queued on the shared executor so that it runs in order
                            // with other init work; a successful load then reports state 9 and
                            // triggers the init task below.
                            sExecutor.execute(new Runnable() {
                                @Override
                                public void run() {
                                    Zeus.loadPlugin(PLUGIN_PACKAGE_NAME);
                                }
                            });

                        }

                        // 9: loaded, 10: load failed
                        if (state == 9) {
                            sExecutor.execute(initTask);
                        } else if (state == 10) {
                            Log.i(TAG, "EVENT_LOAD_FAILED");
                        }
                    }
                }
            });
            return false;
        }

        if (!Zeus.isPluginLoaded(PLUGIN_PACKAGE_NAME)) {
            // Already installed but not loaded: the load result decides whether realInit runs.
            return Zeus.loadPlugin(PLUGIN_PACKAGE_NAME);
        }
        return Zeus.isPluginLoaded(PLUGIN_PACKAGE_NAME);

    }

    /**
     * hasInit is set before the instance lookup, so a later call returns early even if this
     * attempt found no plugin instance and skipped api.init.
     */
    static void realInit(final Context context) {
        if (hasInit) {
            return;
        }
        hasInit = true;

        Log.i(TAG, "realInit start");
        ILiveAdApi api = getLiveAdApiInst();

        if (api != null) {
            api.init(context, liveAdAppId);
        }
    }


    /**
     * Before the ad SDK is marked initialized, a non-empty token from the host provider is
     * returned, and a missing provider or empty token gives an empty string. After it is marked,
     * the SDK bidding token is returned, and any Throwable gives an empty string.
     */
    private static String tryGetAdFromHost() {
        if (!hasPangleInited) {
            if (hostAdTokenProvider != null) {
                String ret = hostAdTokenProvider.getAdToken();
                if (!TextUtils.isEmpty(ret)) {
                    return ret;
                }
            }

            return "";
        } else {
            try {
                return TTAdSdk.getAdManager().getBiddingToken(new AdSlot.Builder().setAdType(7).build());
            } catch (Throwable ignore) {
                // just ignore
            }

            return "";
        }
    }

    public static void setEnableInit(boolean enableInit) {
        LiveAdApiHelper.enableInit = enableInit;
    }

    public static void setFetchPlugin(boolean fetchPlugin) {
        LiveAdApiHelper.fetchPlugin = fetchPlugin;
    }

    public static void setHostAdTokenProvider(IHostAdTokenProvider hostAdTokenProvider) {
        LiveAdApiHelper.hostAdTokenProvider = hostAdTokenProvider;
    }

    public static void setPangleSDKInited(boolean pangleInited) {
        LiveAdApiHelper.hasPangleInited = pangleInited;
    }


    /**
     * Makes threads in one dedicated group, named namePrefix plus a counter starting at 1, so the
     * first thread's name ends in 1.
     */
    private static class DefaultThreadFactory implements ThreadFactory {
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;

        DefaultThreadFactory() {
            group = new ThreadGroup("tob_douyin_live_ad_group");

            namePrefix = "tob_douyin_live_ad_thread_init";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 lets the JVM choose its default; the thread is then forced to
            // non-daemon and maximum priority whatever it inherited from the creating thread.
            Thread t = new Thread(group, r, namePrefix + threadNumber.getAndIncrement(), 0);
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            if (t.getPriority() != Thread.MAX_PRIORITY) {
                t.setPriority(Thread.MAX_PRIORITY);
            }

            return t;
        }
    }
}
