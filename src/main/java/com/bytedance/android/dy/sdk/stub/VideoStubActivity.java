/*
 * Holds twenty public proxy activity classes that all resolve to the same plugin package through
 * one shared package-private base class. Each numbered subclass is empty and differs only by class
 * name, so they all behave identically, and the package they route to is decided in one place.
 * Changing the target package or adding shared behavior belongs in SuperActivity, which every
 * Activity_Portrait class inherits unchanged.
 */
package com.bytedance.android.dy.sdk.stub;

import com.bytedance.android.dy.sdk.platform.ZeusPlatformProxyActivity;

public class VideoStubActivity {

    /**
     * Supplies the plugin package name that the framework proxy base requires, returning one fixed
     * string for every subclass.
     */
    static class SuperActivity extends ZeusPlatformProxyActivity {
        @Override
        public String getPluginPkgName() {
            return "com.zaltatro.saas.video";
        }
    }

    /**
     * Empty subclass; Activity_Portrait2 through Activity_Portrait20 below repeat this same
     * pattern.
     */
    public static class Activity_Portrait extends SuperActivity {
    }

    public static class Activity_Portrait2 extends SuperActivity {
    }

    public static class Activity_Portrait3 extends SuperActivity {
    }

    public static class Activity_Portrait4 extends SuperActivity {
    }

    public static class Activity_Portrait5 extends SuperActivity {
    }

    public static class Activity_Portrait6 extends SuperActivity {
    }

    public static class Activity_Portrait7 extends SuperActivity {
    }

    public static class Activity_Portrait8 extends SuperActivity {
    }

    public static class Activity_Portrait9 extends SuperActivity {
    }

    public static class Activity_Portrait10 extends SuperActivity {
    }

    public static class Activity_Portrait11 extends SuperActivity {
    }

    public static class Activity_Portrait12 extends SuperActivity {
    }

    public static class Activity_Portrait13 extends SuperActivity {
    }

    public static class Activity_Portrait14 extends SuperActivity {
    }

    public static class Activity_Portrait15 extends SuperActivity {
    }

    public static class Activity_Portrait16 extends SuperActivity {
    }

    public static class Activity_Portrait17 extends SuperActivity {
    }

    public static class Activity_Portrait18 extends SuperActivity {
    }

    public static class Activity_Portrait19 extends SuperActivity {
    }

    public static class Activity_Portrait20 extends SuperActivity {
    }
}
