/*
 * Robolectric tests for the app_install channel of MainActivity's engine: float windows, app
 * badges, the assistant app check, store links and APK install. setUp records Dart-bound traffic,
 * clears what startup sent and turns the overlay and install switches off, because those settings
 * persist across the process. windows() finds float windows through the WindowManager shadow by
 * the Flutter view kind of their first child. Permission screens are answered through
 * DartSide.answer. The badge test registers HuaweiLauncher as the launcher's content provider, and
 * its static call list records what that provider receives.
 */
package com.valdenor.android.greenscreen;

import static com.valdenor.android.greenscreen.MainActivityTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import com.valdenor.floatview.CommentFloatFlutterView;
import com.valdenor.floatview.TeleprompterFloatFlutterView;
import com.valdenor.floatview.TeleprompterFloatingWindowService;
import io.flutter.embedding.engine.FlutterEngine;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** valdenor.com/app_install: float windows, badge, the assistant app, the store page, APK install. */
@RunWith(RobolectricTestRunner.class)
public class MinePluginTest {
    /**
     * The method channel that every test in this class calls.
     */
    private static final String CHANNEL = "valdenor.com/app_install";
    private MainActivity activity;
    private FlutterEngine engine;
    private List<String> dart;

    @Before
    public void setUp() {
        // Listening starts before the activity is built so the engines' messages reach the
        // recorder.
        dart = DartSide.listen();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        engine = activity.getFlutterEngine();
        dart.clear();
        // the switches of the settings pages are kept for the process: each test starts with them off
        ShadowSettings.setCanDrawOverlays(false);
        // Install permission is reset for the same reason as the overlay switch.
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
    }

    /** The float windows on screen that show a Flutter view of the given kind. */
    private List<ViewGroup> windows(Class<?> flutterView) {
        List<ViewGroup> found = new ArrayList<>();
        // Goes through every view the shadow WindowManager holds and keeps the ViewGroups whose
        // first child is the given Flutter view class.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (view instanceof ViewGroup && flutterView.isInstance(((ViewGroup) view).getChildAt(0))) {
                found.add((ViewGroup) view);
            }
        }
        return found;
    }

    @Test
    public void commentWindowOpensClosesFromDartAndReopensWithItsHandles() {
        // Opening the window sends setWssUrl with the same arguments to the comment float engine,
        // whose route is float_view_comment.
        call(engine, CHANNEL, "startCommentFloatView", Map.of("token", "t1", "liveWss", "wss://127.0.0.1/live", "broadType", 1));
        assertEquals(List.of("float_view_comment com.valdenor.channel.float.comment setWssUrl"
                + " {liveWss=wss://127.0.0.1/live, broadType=1, token=t1}"), dart);
        assertEquals(3, windows(CommentFloatFlutterView.class).get(0).getChildCount()); // the Flutter view, the drag strip, the resize handle

        // The float engine's close call removes the window.
        call(DartSide.engine("float_view_comment"), "com.valdenor.channel.float.comment", "close", null);
        assertEquals(List.of(), windows(CommentFloatFlutterView.class));

        // Resuming brings the window back with all three of its children.
        call(engine, CHANNEL, "resumeCommentFloatView", null);
        assertEquals(3, windows(CommentFloatFlutterView.class).get(0).getChildCount());
    }

    @Test
    public void teleprompterWaitsForTheOverlayPermission() {
        Map<String, Object> args = Map.of("itemId", 7, "token", "t1");
        call(engine, CHANNEL, "startTeleprompterFloatView", args);
        // Denying the overlay permission shows a toast and starts no service.
        DartSide.answer(activity, false);
        assertEquals("需要悬浮窗权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        call(engine, CHANNEL, "startTeleprompterFloatView", args);
        DartSide.answer(activity, true);
        Intent start = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(TeleprompterFloatingWindowService.class.getName(), start.getComponent().getClassName());
        // Robolectric records a started service without running it, so the service is built from
        // the recorded intent and its start command is run here.
        Robolectric.buildService(TeleprompterFloatingWindowService.class, start).create().startCommand(0, 1);
        // The service passes itemId and token to the teleprompter float engine and shows one
        // window.
        assertEquals(List.of("float_view_teleprompter com.valdenor.channel.float setItemId {itemId=7, token=t1}"), dart);
        assertEquals(1, windows(TeleprompterFloatFlutterView.class).size());
    }

    /** The Huawei launcher's badge provider: records the calls it gets. */
    public static class HuaweiLauncher extends ContentProvider {
        /**
         * Static, so it holds calls from every provider instance; the badge test clears it at the
         * start.
         */
        static final List<Bundle> calls = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // Any method other than change_badge fails the test.
            assertEquals("change_badge", method);
            calls.add(extras);
            return new Bundle();
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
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
    public void badgeFollowsTheMaker() {
        // The list is cleared because a static field outlives a single test.
        HuaweiLauncher.calls.clear();
        Robolectric.setupContentProvider(HuaweiLauncher.class, "com.huawei.android.launcher.settings");
        // On an HONOR device the badge goes to the launcher provider: set then clear make two
        // calls, with counts 3 and 0 and MainActivity as the class.
        ShadowBuild.setManufacturer("HONOR");
        call(engine, CHANNEL, "setBadgeNum", Map.of("badgeNum", 3));
        call(engine, CHANNEL, "clearBadgeNum", null);
        assertEquals(2, HuaweiLauncher.calls.size());
        assertEquals(3, HuaweiLauncher.calls.get(0).getInt("badgenumber"));
        assertEquals(MainActivity.class.getName(), HuaweiLauncher.calls.get(0).getString("class"));
        assertEquals(0, HuaweiLauncher.calls.get(1).getInt("badgenumber"));

        // On a Xiaomi device the count is carried on a notification's number and clearing cancels
        // it; the provider gets no further calls and stays at two.
        ShadowBuild.setManufacturer("Xiaomi");
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        call(engine, CHANNEL, "setBadgeNum", Map.of("badgeNum", 5));
        assertEquals(5, shadowOf(notifications).getNotification(0).number);
        call(engine, CHANNEL, "clearBadgeNum", null);
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(2, HuaweiLauncher.calls.size());
    }

    @Test
    public void assistantAppIsFoundOnceInstalled() {
        assertEquals(List.of(false), call(engine, CHANNEL, "checkAizbIsInstall", null));
        PackageInfo assistant = new PackageInfo();
        assistant.packageName = "com.valdenor.assistant";
        // The check answers true once a package with this name is installed.
        shadowOf(activity.getPackageManager()).installPackage(assistant);
        assertEquals(List.of(true), call(engine, CHANNEL, "checkAizbIsInstall", null));
    }

    @Test
    public void storePageOfOtherMakersIsTheWebStore() {
        // For a maker not matched elsewhere, the store page is a web store URL carrying the app's
        // package name.
        ShadowBuild.setManufacturer("Google");
        call(engine, CHANNEL, "openAppInPlayStore", null);
        assertEquals(Uri.parse("http://sj.qq.com/myapp/detail.htm?apkName=com.valdenor.android.greenscreen"),
                shadowOf(activity.getApplication()).getNextStartedActivity().getData());
    }

    @Test
    public void apkInstallAsksToInstallAppsFirst() throws Exception {
        // Clears the FileProvider roots cached from an earlier test's data folder.
        DartSide.forgetFileProviderRoots();
        // Only the path is used; the file is never written.
        File apk = new File(activity.getFilesDir(), "update.apk");
        call(engine, CHANNEL, "startAppInstall", Map.of("apkPath", apk.getPath()));
        // With installs not yet allowed, the first screen opened is the unknown-sources settings
        // page; after it is granted, the install view starts.
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", DartSide.answer(activity, true));
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.parse("content://com.valdenor.android.greenscreen.provider/files/update.apk"), install.getData());
        // Runs whatever the install posted to the main looper before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
