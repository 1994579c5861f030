/*
 * Shows a count badge by posting one notification whose number field carries the count, and
 * removes it by cancelling that notification. setBadgeNum cancels the previous badge notification
 * and builds a new one with the launcher icon and the count. On Android 8.0 and above it registers
 * a channel and tags the notification with it before posting. clearBadgeNum cancels the same id.
 * Both methods share notification id 0, so any other notification the app posts with id 0 is
 * replaced or cleared by them.
 */
package com.valdenor.badge;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;

import com.valdenor.mine.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class MiuiBadge {

    private static final String TAG = "MiuiBadge";
    /**
     * Channel id used both when the channel is created and when the notification is tagged; the
     * two uses must stay equal so the notification goes to the channel just registered.
     */
    private static final String NOTIFICATION_CHANNEL = "com.valdenor.mine.badge";

    public static void setBadgeNum(@NonNull Context context, @NonNull NotificationManager notificationManager, int count) {

        //先清除已有的角标通知
        notificationManager.cancel(0);
        //构建一个通知
        Notification.Builder builder =
                new Notification.Builder(context.getApplicationContext()).
                        setSmallIcon(R.mipmap.ic_launcher).setNumber(count);

        // Notification channels exist only from API 26; below that the builder is posted without a
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setupNotificationChannel(notificationManager);
            builder.setChannelId(NOTIFICATION_CHANNEL);
        }

        notificationManager.notify(0, builder.build());
    }

    //实现清除数字的方法
    public static void clearBadgeNum(NotificationManager notificationManager) {
        notificationManager.cancel(0);
    }

    @TargetApi(26)
    private static void setupNotificationChannel(@NonNull NotificationManager notificationManager) {

        // Creating a channel with an id that already exists does not add a second channel, so
        // calling this on every badge update keeps a single channel.
        NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL, "主播宝角标数", NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(notificationChannel);
    }


    private static void readMIVersion() {
        Class clazz;
        try {
            clazz = Class.forName("android.os.SystemProperties");
            Method method = clazz.getMethod("get", String.class);
            String versionCode = (String) method.invoke(clazz, "ro.miui.ui.version.code");
            String versionName = (String) method.invoke(clazz, "ro.miui.ui.version.name");
            Log.d("小米", "Version Code: " + versionCode + " Version Name: " + versionName);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            e.printStackTrace();
        }

    }

}
