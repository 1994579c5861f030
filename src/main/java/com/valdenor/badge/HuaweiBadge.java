/*
 * Sets or clears the app-icon badge count by calling a method on a launcher-specific content
 * provider, passing this app's package and its launcher activity.
 */
package com.valdenor.badge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.util.List;

/**
 * Huawei/Honor launcher badge, set through the launcher's badge provider.
 */
public class HuaweiBadge {

    private static final String TAG = "HuaweiBadge";

    /**
     * 设置华为手机角标
     * @param context 上下文
     * @param badgeNum 角标数字，0表示清除角标
     */
    public static void setBadgeNum(Context context, int badgeNum) {
        // Any failure, including a device without that provider, is only logged, so callers never
        // see an exception.
        try {
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", getLauncherClassName(context));
            extra.putInt("badgenumber", badgeNum);
            context.getContentResolver().call(
                    Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extra);
        } catch (Exception e) {
            Log.e(TAG, "华为手机设置角标失败: " + e.getMessage());
        }
    }

    /**
     * A count of 0 clears the badge.
     */
    public static void clearBadgeNum(Context context) {
        setBadgeNum(context, 0);
    }

    private static String getLauncherClassName(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentActivities(intent, 0);
        // Takes the first launcher activity of this package, or null when it has none; that null
        // is then sent as the class.
        return resolveInfos.isEmpty() ? null : resolveInfos.get(0).activityInfo.name;
    }
}
