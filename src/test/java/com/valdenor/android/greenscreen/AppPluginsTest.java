package com.valdenor.android.greenscreen;

import static com.valdenor.android.greenscreen.MainActivityTest.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import io.flutter.embedding.engine.FlutterEngine;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;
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
    private ActivityController<MainActivity> controller;
    private static final String PAGE = "valdenor.com/page_channel";
    private MainActivity activity;
    private FlutterEngine engine;
    private List<String> dart;

    @Before
    public void setUp() {
        dart = DartSide.listen();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        engine = activity.getFlutterEngine();
        dart.clear();
    }

    @Test
    public void channelIdIsReadFromTheInstalledApk() throws Exception {
        File apk = new File(activity.getFilesDir(), "base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.setComment("huawei");
            zip.putNextEntry(new java.util.zip.ZipEntry("AndroidManifest.xml"));
        }
        activity.getApplicationInfo().sourceDir = apk.getPath();
        assertEquals(List.of("huawei"), call(engine, BASIC, "getChannel", null));
    }

    /** The device's media store: keeps each row with the path of its file under the store's folder. */
    public static class MediaProvider extends ContentProvider {
        private final List<Object[]> rows = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
            File file = new File(getContext().getExternalFilesDir(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH)), name);
            rows.add(new Object[] {name, file.getPath(), values.getAsInteger(MediaStore.MediaColumns.DURATION)});
            return ContentUris.withAppendedId(uri, rows.size() - 1);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            rows.forEach(cursor::addRow);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void audioCopiedIntoTheMediaStoreCanBePicked() throws Exception {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        File song = new File(activity.getCacheDir(), "song.mp3");
        Files.write(song.toPath(), new byte[] {1, 2, 3});
        File copy = new File(activity.getExternalFilesDir("Music"), "song.mp3");
        // the store's files, as the rows inserted below name them
        Uri rows = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        shadowOf(activity.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(rows, 0), new FileOutputStream(copy));
        shadowOf(activity.getContentResolver()).registerOutputStream(ContentUris.withAppendedId(rows, 1), new ByteArrayOutputStream());
        call(engine, BASIC, "insertMediaStore", Map.of("filePath", song.getPath(), "title", "song.mp3", "duration", 1500));
        call(engine, BASIC, "insertMediaStore", Map.of("filePath", song.getPath(), "title", "cover.jpg", "duration", 0));
        assertEquals(3, copy.length());

        assertEquals(List.of(Map.of("audioList", "[{\"title\":\"song.mp3\",\"localUrl\":\"" + copy.getPath() + "\",\"duration\":1500}]")),
                call(engine, BASIC, "pickLocalAudio", Map.of("maxChoice", 2)));
    }

    @Test
    public void alipayReportsBackOnResume() {
        engine.getDartExecutor().listen(PAY + "/pay_events", null);
        call(engine, PAY, "memberPayment", Map.of("payType", "alipay", "orderId", 12, "orderNo", "N12",
                "jumpUrl", "alipays://platformapi/startapp?appId=1"));
        Intent alipay = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse("alipays://platformapi/startapp?appId=1"), alipay.getData());
        controller.pause().stop();
        assertEquals(List.of(PAGE + " onBackground null"), dart);
        controller.restart().resume();
        assertEquals(List.of(PAGE + " onBackground null", PAGE + " onForeground null",
                PAY + "/pay_events {event=onPaySuccess, orderId=12, orderNo=N12}"), dart);
    }

    @Test
    public void alipayWithoutTheAppFails() {
        shadowOf(activity.getApplication()).checkActivities(true);
        engine.getDartExecutor().listen(PAY + "/pay_events", null);
        call(engine, PAY, "goodsPayment", Map.of("payType", "alipay", "orderId", 12, "jumpUrl", "alipays://x"));
        assertEquals(List.of(PAY + "/pay_events {event=onPayFail, orderId=12, orderNo=, errMsg=请先安装/登录支付宝APP,"
                + " isCancelled=false}"), dart);
    }

    @Test
    public void pushMakesItsChannelAndCancelsNotifications() {
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        call(engine, PUSH, "createNotificationChannel", null);
        assertEquals("主播宝", notifications.getNotificationChannel("1").getName());
        notifications.notify(9, new Notification.Builder(activity, "1").setSmallIcon(android.R.drawable.star_on).build());
        call(engine, PUSH, "cancelNotification", Map.of("notification_id", "9"));
        assertEquals(0, shadowOf(notifications).size());
    }
}
