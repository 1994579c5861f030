/*
 * Signs the user in through another app's auth SDK: init builds the API once from an app id in the
 * manifest, and login checks the activity, the API and whether that app is installed before asking
 * for an authorization code.
 */
package com.valdenor.android.greenscreen.push.platform.kuaishou;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import com.kuaishou.auth.KsAuthApi;

/** Kuaishou sign-in: needs the Kuaishou app installed, then asks the Kuaishou SDK for an authorization code. */
public class KwaiUtil {
    /** Manifest meta-data holding the Kuaishou app id. */
    public static final String META_APP_ID = "KWAI_APP_ID";
    /**
     * Either of these packages being installed counts as the app being present.
     */
    private static final String[] KUAISHOU_PACKAGES = {"com.smile.gifmaker", "com.kuaishou.nebula"};
    private static final KwaiUtil INSTANCE = new KwaiUtil();

    private KsAuthApi authApi;

    public static KwaiUtil getInstance() {
        return INSTANCE;
    }

    public static void init(Application application) {
        // Later calls keep the first API object.
        if (INSTANCE.authApi != null) return;
        String appId = "";
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle meta = info.metaData;
            // String.valueOf is used because the platform can hand back a numeric meta-data value
            // as a number rather than a string.
            if (meta != null && meta.get(META_APP_ID) != null) appId = String.valueOf(meta.get(META_APP_ID));
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        INSTANCE.authApi = new KsAuthApi(application, appId);
    }

    public void login(Activity activity, KwaiCallback callback) {
        // Before init, or without an activity, the callback fails at once with a null code.
        if (activity == null || authApi == null) {
            callback.onLoginResult(null, true);
            return;
        }
        if (!isKuaishouInstalled(activity)) {
            callback.onLoginResult("-1005", true);
            return;
        }
        authApi.authorize(activity, callback::onLoginResult);
    }

    /**
     * getPackageInfo throws for a package that isn't installed, so the first one that resolves
     * ends the search.
     */
    private static boolean isKuaishouInstalled(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        for (String pkg : KUAISHOU_PACKAGES) {
            try {
                pm.getPackageInfo(pkg, 0);
                return true;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return false;
    }
}
