// Stand-in for Umeng analytics (com.umeng.analytics), an outside analytics service: keeps the settings, sends nothing.
package com.umeng.analytics;

public final class MobclickAgent {
    public enum PageMode { AUTO, MANUAL }

    private static boolean debugMode;
    private static PageMode pageMode = PageMode.AUTO;

    private MobclickAgent() {}

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
