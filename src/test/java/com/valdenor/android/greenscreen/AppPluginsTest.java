/*
 * Robolectric tests for the basic, pay and push method channels of MainActivity's Flutter engine.
 * setUp starts recording what the platform sends to Dart before the activity is built, then clears
 * the list so startup traffic is left out. Each call goes through MainActivityTest.call, which
 * returns the replies collected so far. The pay tests move the activity through pause, stop,
 * restart and resume, which checks the page channel's onBackground and onForeground messages and
 * where payment events fall among them.
 */
package com.valdenor.android.greenscreen;

import static com.valdenor.android.greenscreen.MainActivityTest.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import io.flutter.embedding.engine.FlutterEngine;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;
import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** valdenor.com/app_basic, valdenor.com/pay and valdenor.com/app_alicloud_push. */
@RunWith(RobolectricTestRunner.class)
public class AppPluginsTest {
    private static final String BASIC = "valdenor.com/app_basic";
    private static final String PAY = "valdenor.com/pay";
    private static final String PUSH = "valdenor.com/app_alicloud_push";
    /**
     * The controller is kept so that tests can drive the activity's lifecycle after setup.
     */
    private ActivityController<MainActivity> controller;
    /**
     * The channel on which the activity reports onBackground and onForeground to Dart.
     */
    private static final String PAGE = "valdenor.com/page_channel";
    private MainActivity activity;
    private FlutterEngine engine;
    private List<String> dart;

    @Before
    public void setUp() {
        // Listening starts before setup so the engine's calls are routed to the recorder from the
        // start; clear() then drops what startup sent.
        dart = DartSide.listen();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        engine = activity.getFlutterEngine();
        dart.clear();
    }

    @Test
    public void channelIdIsReadFromTheInstalledApk() throws Exception {
        File apk = new File(activity.getFilesDir(), "base.apk");
        // Closing the zip writes its comment "huawei", which getChannel returns. The manifest
        // entry is empty.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.setComment("huawei");
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
        }
        // sourceDir is pointed at the fixture so the plugin reads this file in place of the
        // installed APK.
        activity.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals(List.of("huawei"), call(engine, BASIC, "getChannel", null));
    }

    @Test
    public void audioCopiedIntoTheMediaStoreCanBePicked() throws Exception {
        File song = new File(activity.getCacheDir(), "song.mp3");
        Files.write(song.toPath(), new byte[] {1, 2, 3});
        call(engine, BASIC, "insertMediaStore", Map.of("filePath", song.getPath(), "title", "song.mp3", "extension", "mp3", "duration", 1500));
        // The second entry, ogg with duration 0, is not among the picked audio, although maxChoice
        // allows two.
        call(engine, BASIC, "insertMediaStore", Map.of("filePath", song.getPath(), "title", "voice.ogg", "extension", "ogg", "duration", 0));

        Map<?, ?> picked = (Map<?, ?>) call(engine, BASIC, "pickLocalAudio", Map.of("maxChoice", 2)).get(0);
        JSONArray audio = new JSONArray((String) picked.get("audioList"));
        assertEquals(1, audio.length());
        assertEquals("song.mp3", audio.getJSONObject(0).getString("title"));
        assertEquals(1500, audio.getJSONObject(0).getInt("duration"));
        // The picked entry's local file is 3 bytes long, the size of the song written above.
        assertEquals(3, new File(audio.getJSONObject(0).getString("localUrl")).length());
    }

    @Test
    public void alipayReportsBackOnResume() {
        // Subscribes to the event channel without a handler, so the pay events reach the Dart
        // recorder.
        engine.getDartExecutor().listen(PAY + "/pay_events", null);
        call(engine, PAY, "memberPayment", Map.of("payType", "alipay", "orderId", 12, "orderNo", "N12",
                "jumpUrl", "alipays://platformapi/startapp?appId=1"));
        Intent alipay = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("alipays://platformapi/startapp?appId=1"), alipay.getData());
        // Leaving the app sends only onBackground. The success event comes after onForeground and
        // carries the call's orderId and orderNo.
        controller.pause().stop();
        assertEquals(List.of(PAGE + " onBackground null"), dart);
        controller.restart().resume();
        assertEquals(List.of(PAGE + " onBackground null", PAGE + " onForeground null",
                PAY + "/pay_events {event=onPaySuccess, orderId=12, orderNo=N12}"), dart);
    }

    @Test
    public void alipayWithoutTheAppFails() {
        // With activity checks on, Robolectric throws ActivityNotFoundException for an intent
        // nothing resolves, just as if Alipay were not installed.
        shadowOf(activity.getApplication()).checkActivities(true);
        engine.getDartExecutor().listen(PAY + "/pay_events", null);
        call(engine, PAY, "goodsPayment", Map.of("payType", "alipay", "orderId", 12, "jumpUrl", "alipays://x"));
        // No orderNo was passed, so the failure event carries an empty one and isCancelled is
        // false.
        String fail = PAY + "/pay_events {event=onPayFail, orderId=12, orderNo=, errMsg=请先安装/登录支付宝APP, isCancelled=false}";
        assertEquals(List.of(fail), dart);
        controller.pause().stop();
        controller.restart().resume(); // back in the app: no success for the failed order
        assertEquals(List.of(fail, PAGE + " onBackground null", PAGE + " onForeground null"), dart);
    }

    @Test
    public void pushMakesItsChannelAndCancelsNotifications() {
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        // Creates the channel with id "1"; the notification below is posted on it.
        call(engine, PUSH, "createNotificationChannel", null);
        assertEquals("主播宝", notifications.getNotificationChannel("1").getName());
        notifications.notify(9, new Notification.Builder(activity, "1").setSmallIcon(android.R.drawable.star_on).build());
        // The notification id is sent as the string "9", and notification 9 is cancelled.
        call(engine, PUSH, "cancelNotification", Map.of("notification_id", "9"));
        assertEquals(0, shadowOf(notifications).size());
    }
}
