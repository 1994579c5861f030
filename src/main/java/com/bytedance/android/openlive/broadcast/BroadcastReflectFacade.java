/*
 * Reaches the broadcast plugin by reflection, calling static methods on a facade class that is
 * loaded through the plugin's own class loader. The three service getters fetch their service once
 * and cache it in a static field. They go through getPluginService, which throws until
 * DouyinBroadcastApi reports init finished. initBroadcastInPlugin is the call that starts init, so
 * it skips that check.
 */
package com.bytedance.android.openlive.broadcast;

import com.bytedance.android.dy.sdk.platform.ZeusPlatformUtils;
import com.bytedance.android.openlive.broadcast.api.BroadcastInitConfig;
import com.bytedance.android.openlive.broadcast.api.IBroadcastApi;
import com.bytedance.android.openlive.broadcast.api.IBroadcastAuth;
import com.bytedance.android.openlive.broadcast.api.IOuterBroadcastService;
import com.bytedance.android.openlive.broadcast.api.InitBroadcastListener;
import com.bytedance.android.openlive.broadcast.api.JavaCallsUtils;

public class BroadcastReflectFacade {
    /**
     * This fully qualified name is resolved in the plugin class loader, not the host's.
     */
    public static final String PLUGIN_FACADE = "com.bytedance.android.openbroadcast.plugin.BroadcastPluginFacade";
    private static IOuterBroadcastService broadcastService;
    private static IBroadcastAuth iBroadcastAuth;
    private static IBroadcastApi broadcastApi;

    @SuppressWarnings({"unchecked"})
    public static void initBroadcastInPlugin(BroadcastInitConfig config, InitBroadcastListener callback) {
        JavaCallsUtils.callStaticMethodWithClassLoader(PLUGIN_FACADE, "initBroadcastInPlugin", getPluginClassLoader(), config, callback);
    }

    public static IOuterBroadcastService getBroadcastService() {
        // The cached value is used after the first non-null result; if the plugin returns null,
        // the next call asks again.
        if (broadcastService == null) {
            broadcastService = getPluginService("getOuterBroadcastService");
        }
        return broadcastService;
    }

    public static IBroadcastAuth getBroadcastAuth() {
        if (iBroadcastAuth == null) {
            iBroadcastAuth = getPluginService("getBroadcastAuth");
        }
        return iBroadcastAuth;
    }

    public static IBroadcastApi getBroadcastApi() {
        if (broadcastApi == null) {
            broadcastApi = getPluginService("getBroadcastImpl");
        }
        return broadcastApi;
    }

    @SuppressWarnings({"unchecked"})
    private static <T> T getPluginService(String methodName) {
        // Service lookups before init completes fail fast here with IllegalStateException instead
        // of returning null.
        if (!DouyinBroadcastApi.isBroadcastInited()) {
            throw new IllegalStateException("broadcast not init finish");
        }
        return JavaCallsUtils.callStaticMethodWithClassLoader(PLUGIN_FACADE, methodName, getPluginClassLoader());
    }

    private static ClassLoader getPluginClassLoader() {
        // The loader is looked up by plugin package name on every call, not cached.
        return ZeusPlatformUtils.getPluginClassloader(DouyinBroadcastApi.BROADCAST_PLUGIN_PACKAGE_NAME);
    }
}
