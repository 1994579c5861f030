/*
 * Pushes a badge count to the launcher by broadcasting the launcher badge action with the package
 * name and the count as extras; a count of 0 asks for the badge to be cleared. setOPPOBadge first
 * makes sure a "badge" notification channel with badges enabled exists on Android 8.0+, then
 * broadcasts. setBadgeNum only broadcasts, and logs the result of isBadgeSupported. clearBadgeNum
 * goes through setBadgeNum with 0. The remaining helpers only query the PackageManager or a
 * content provider and return a boolean or a class name without changing state.
 */
package com.valdenor.badge;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.util.List;

public class OppoBadge {
        private static final String TAG = "OppoBadge";

 public static void setOPPOBadge(Context context, int count) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                //Android 8.0及以上，创建显示角标的NotificationChannel
                NotificationChannel channel = nm.getNotificationChannel("badge");
                // getNotificationChannel returns null until the channel has been created, so the
                // channel is registered once and later calls reuse it with its showBadge setting.
                if (channel == null) {
                    channel = new NotificationChannel("badge", "Badge Channel", NotificationManager.IMPORTANCE_DEFAULT);
                    channel.setShowBadge(true);
                    nm.createNotificationChannel(channel);
                }
            }

            // OPPO启动器的角标广播
            final String ACTION_BADGE = "com.oppo.unsettledevent";
            Intent intent = new Intent(ACTION_BADGE);

            // 必须添加的额外信息
            intent.putExtra("pakeageName", context.getPackageName());
            // The receiver reads extras by key, so "pakeageName", "number" and "upgradeNumber"
            // must keep this exact spelling; the same count goes under both count keys.
            intent.putExtra("number", count);
            intent.putExtra("upgradeNumber", count);

            context.sendBroadcast(intent);

        } catch (Exception e) {

            // Any failure, such as a null NotificationManager, is only printed here, so callers
            // get no signal that the badge was not set.
            e.printStackTrace();
        }
    }


    /**
     * 设置OPPO手机角标数字
     * @param context 上下文
     * @param count 角标数字，0表示清除角标
     */
    public static void setBadgeNum(Context context, int count) {
        Log.w("OPPO角标设置","count=" + count);
        // OPPO启动器的角标广播
        final String ACTION_BADGE = "com.oppo.unsettledevent";
        Intent intent = new Intent(ACTION_BADGE);

        // 必须添加的额外信息
        intent.putExtra("pakeageName", context.getPackageName());

        intent.putExtra("number", count);
        intent.putExtra("upgradeNumber", count); // 兼容另一种字段
        // isBadgeSupported is evaluated here only for the log line; its result does not decide
        // whether the broadcast below is sent.
        Log.w("OPPO角标设置","isBadgeSupported=" + isBadgeSupported(context));
        Log.w("OPPO角标设置","sendBroadcast");
        // 通过广播发送角标信息
        context.sendBroadcast(intent);
    }

    private static void setBadgeByContentProvider(Context context, int count) {
    }

    /**
     * 检查设备是否支持角标
     */
    public static boolean isBadgeSupported(Context context) {
        // 检查是否有能处理角标Intent的组件
        Intent badgeIntent = new Intent("com.oppo.unsettledevent");
        boolean broadcastSupported = isIntentAvailable(context, badgeIntent);

        // 检查ContentProvider支持
        boolean providerSupported = false;
        try {
            Uri uri = Uri.parse("content://com.android.launcher3.settings/badge");
            // The provider counts as supported whenever this query does not throw, even if it
            // returns no cursor.
            context.getContentResolver().query(uri, null, null, null, null);
            providerSupported = true;
        } catch (Exception e) {
            // ContentProvider不支持
        }

        // Returns true if either route looks available; it is false only when no activity matches
        // the action and the provider query threw.
        return broadcastSupported || providerSupported;
    }

    /**
     * 清除角标
     */
    public static void clearBadgeNum(Context context) {
        setBadgeNum(context, 0);
    }


    private static String getLauncherClassName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());

        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            // With several launcher activities, the first one the PackageManager returns is used;
            // null when the package declares none.
            return resolveInfos.get(0).activityInfo.name;
        }
        return null;
    }

    /**
     * 判断Intent是否可用
     */
    private static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    /**
     * 判断广播是否可以被解析
     */
    public static boolean canResolveBroadcast(Context context, Intent intent) {
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        // Asks for broadcast receivers rather than activities, so the result tells whether any
        // registered receiver matches the intent.
        return receivers != null && receivers.size() > 0;
    }
}
