// Stand-in for the Zeus plugin runtime (a host program, not rebuilt): no plugin is installed, so no plugin has a
// class loader.
package com.bytedance.android.dy.sdk.platform;

public final class ZeusPlatformUtils {
    private ZeusPlatformUtils() {}

    public static ClassLoader getPluginClassloader(String pluginPackageName) {
        return null;
    }
}
