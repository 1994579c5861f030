/*
 * Sets the launcher badge count by one of two routes, chosen from the OS version read from system
 * properties. setBadgeNum gets the version from getOSVersion and passes it to
 * isVersionGreaterThan12. Newer versions call the launcher content provider method "change_badge"
 * with a Bundle; older ones send a broadcast with the package, launcher activity class and count.
 * Both routes take the app's launcher activity name from getLauncherClassName, and both catch and
 * log their exceptions instead of throwing. clearBadgeNum is setBadgeNum with 0.
 */
package com.valdenor.badge;

import android.annotation.SuppressLint;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;

public class VivoBadge {

    private static final String TAG = "VivoBadge";

    private static boolean isIntentAvailable(Context context, Intent intent) {
        final PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }
    private static String getLauncherClassName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(context.getPackageName());

        List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(intent, 0);
        // When the package declares no launcher activity this returns null, and both badge routes
        // then send a null class name.
        if (resolveInfos != null && !resolveInfos.isEmpty()) {
            ResolveInfo resolveInfo = resolveInfos.get(0);
            return resolveInfo.activityInfo.name;
        }
        return null;
    }

    /**
     * Reads a public static int constant by reflection and falls back to the given default when
     * the class or field is missing or anything else throws; the return inside finally means a
     * value always comes back and no exception escapes.
     */
    private static int invokeIntconstants(String className, String fieldConstant, int defalutValue) {
        int value = defalutValue;
        try {
            Class clazz = Class.forName(className);
            Field field = clazz.getField(fieldConstant);
            // For a static field getInt ignores its object argument, so passing the Class object
            // works.
            value = field.getInt(clazz);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            return value;
        }
    }


    /**
     * 设置VIVO手机角标
     * @param context 上下文
     * @param badgeNum 角标数字，0表示清除角标
     */
    public static void setBadgeNum(Context context, int badgeNum) {
        // 获取当前OS版本
        String osVersion = getOSVersion();

        // 判断是否为新版本（大于12版本）
        boolean isNewOS = isVersionGreaterThan12(osVersion);

        Log.w(TAG, "VIVO手机系统版本是否为新版本：" + isNewOS);

        if (isNewOS) {
            // 新版本使用ContentProvider方式
            setVIVOBadgeInNewOS(context, badgeNum);
        } else {
            // 旧版本使用广播方式
            setVIVOBadgeInOldOS(context, badgeNum);
        }
    }

    /**
     * 新版本OS（版本>12）设置角标
     */
    private static void setVIVOBadgeInNewOS(Context context, int badgeNum) {
        Uri uri = Uri.parse("content://" + "com.vivo.abe.provider.launcher.notification.num");
        ContentProviderClient provider = null;

        try {
            // 准备要传递的参数
            Bundle extra = new Bundle();
            extra.putString("package", context.getPackageName());
            extra.putString("class", getLauncherClassName(context)); // 启动类名
            extra.putInt("badgenumber", badgeNum);

            // 获取ContentProviderClient
            provider = context.getContentResolver().acquireUnstableContentProviderClient(uri);
            // An unstable client means that if the provider's process dies, the calling app is not
            // killed with it; the client is null when no provider is registered for the authority,
            // and then nothing is sent or logged.
            if (provider != null) {
                // 调用change_badge方法
                Bundle result = provider.call("change_badge", null, extra);
                // 获取操作结果
                int code = result.getInt("result");
                switch (code) {
                    case 0:
                        // 成功
                        Log.e(TAG, "VIVO手机角标数设置成功");
                        break;
                    case 2005:
                        // 当前手机launcher版本不支持设置角标
                        Log.e(TAG, "VIVO手机不支持角标设置");
                        break;
                    default:
                        Log.e(TAG, "VIVO手机角标设置失败");
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // 释放ContentProviderClient
            if (provider != null) {
                // close() exists only from API 24; earlier releases have only release(), so the
                // branch picks whichever the running API level offers.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    provider.close();
                } else {
                    provider.release();
                }
            }
        }
    }

    /**
     * 旧版本OS（版本≤12）设置角标
     */
    private static void setVIVOBadgeInOldOS(Context context, int badgeNum) {
        try {
            Intent intent = new Intent("launcher.action.CHANGE_APPLICATION_NOTIFICATION_NUM");
            // 传递应用包名
            intent.putExtra("packageName", context.getPackageName());
            // 获取launcher的类名
            intent.putExtra("className", getLauncherClassName(context));
            // 传递通知数
            intent.putExtra("notificationNum", badgeNum);
            // 通过反射获取FLAG_RECEIVER_INCLUDE_BACKGROUND，取不到时为0
            int flagIncludeStoppedPackages = invokeIntconstants(
                    Intent.class.getCanonicalName(), "FLAG_RECEIVER_INCLUDE_BACKGROUND", 0x00000000);
            // A flag value of 0 leaves the intent flags unchanged, which is what happens when the
            // constant cannot be read.
            intent.addFlags(flagIncludeStoppedPackages);

            // The broadcast goes out only when the PackageManager lookup resolves the intent;
            // otherwise just an error is logged.
            if (isIntentAvailable(context, intent)) {
                context.sendBroadcast(intent);
            } else {
                Log.e(TAG, "VIVO手机不支持角标设置");
            }
        } catch (Exception e) {
            Log.e(TAG, "VIVO手机设置角标失败: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 清除VIVO手机角标
     * @param context 上下文
     */
    public static void clearBadgeNum(Context context) {
        setBadgeNum(context, 0);
    }

    /**
     * 获取OS版本号
     * @return OS版本字符串，如"12.0"
     */
    private static String getOSVersion() {
        try {
            // 通过反射读取系统属性
            @SuppressLint("PrivateApi") Method get = Class
                    .forName("android.os.SystemProperties")
                    .getMethod("get", new Class[]{String.class, String.class});
            get.setAccessible(true);
            // With "" as the default, an unset property comes back as an empty string, so on
            // devices without it the version is "" and the broadcast route is chosen.
            String osName = (String)get.invoke(null, new Object[]{"ro.vivo.os.name", ""});
            String osVersion = (String)get.invoke(null, new Object[]{"ro.vivo.os.version", ""});
            Log.w(TAG, "当前手机系统：" + osName + " " + osVersion);
            return osVersion;
        } catch (ClassNotFoundException | InvocationTargetException | NoSuchMethodException | IllegalAccessException e) {
            e.printStackTrace();
        }
        // Reflection failures also yield "", which isVersionGreaterThan12 treats as an old
        // version.
        return "";
    }

    /**
     * 判断版本是否大于V12
     * @param version 版本字符串，如"12.0"
     * @return 大于V12返回true，否则false
     */
    public static boolean isVersionGreaterThan12(String version) {
        // 空值检查
        if (version == null || version.trim().isEmpty()) {
            return false; // 无法判断时默认按旧版本处理
        }

        // 清理版本号（移除非数字和点的字符）
        String cleanedVersion = version.replaceAll("[^0-9.]", "");
        String[] parts = cleanedVersion.split("\\.");

        // Reached by input such as "...", which keeps its dots after cleaning and splits to no
        // parts because split drops trailing empty strings.
        if (parts.length == 0) {
            return false;
        }

        try {
            // 解析主版本号
            int majorVersion = Integer.parseInt(parts[0]);

            // 比较主版本号
            if (majorVersion > 12) {
                return true;
            } else if (majorVersion < 12) {
                return false;
            }

            // 主版本号相等时，比较次版本号
            if (parts.length > 1) {
                // Example: "12.1" gives major 12 and minor 1 and returns true, while "12.0" and
                // "12" return false, so only versions above 12.0 take the provider route.
                int minorVersion = Integer.parseInt(parts[1]);
                return minorVersion > 0;
            }

            // 版本号等于12的情况
            return false;
        } catch (NumberFormatException e) {
            // 版本号格式错误，默认返回false
            return false;
        }
    }


}
