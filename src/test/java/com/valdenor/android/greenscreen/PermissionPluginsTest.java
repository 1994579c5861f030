/*
 * Drives the app-permission method channel on a Robolectric-built MainActivity, calling each
 * method as Dart would and checking the replies before and after the user's answer. The list that
 * call returns fills in when replies arrive, so an empty list means a reply is still pending.
 * DartSide.answer plays the user's choice on the open prompt or settings page. The last test
 * drives the push channel's notification check in the same way.
 */
package com.valdenor.android.greenscreen;

import static com.valdenor.android.greenscreen.MainActivityTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import io.flutter.embedding.engine.FlutterEngine;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/** valdenor.com/app_permission and the push plugin's permission check, answered as the user would. */
@RunWith(RobolectricTestRunner.class)
public class PermissionPluginsTest {
    private static final String CHANNEL = "valdenor.com/app_permission";
    private MainActivity activity;
    private FlutterEngine engine;
    private List<String> dart;

    @Before
    public void setUp() {
        dart = DartSide.listen();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        engine = activity.getFlutterEngine();
        // Start-up traffic is dropped here, so each test's dart list holds only what its own calls
        // sent.
        dart.clear();
        // the switches of the settings pages are kept for the process: each test starts with them off
        ShadowSettings.setCanDrawOverlays(false);
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(false);
    }

    @Test
    public void cameraRequestRepliesWhatTheUserAnswered() {
        // No reply yet: the request waits on the permission prompt.
        List<Object> replies = call(engine, CHANNEL, "requestCameraPermission", null);
        assertEquals(List.of(), replies);
        DartSide.answer(activity, false);
        // A denial carries doNotAskAgain true, and the status check then reads false.
        assertEquals(List.of(Map.of("isGrant", false, "doNotAskAgain", true)), replies);
        assertEquals(List.of(false), call(engine, CHANNEL, "checkCameraPermissionStatus", null));

        // A second request after the denial prompts again; a grant replies with isGrant alone.
        replies = call(engine, CHANNEL, "requestCameraPermission", null);
        DartSide.answer(activity, true);
        assertEquals(List.of(Map.of("isGrant", true)), replies);
        assertEquals(List.of(true), call(engine, CHANNEL, "checkCameraPermissionStatus", null));
        // once granted, a request answers at once, without asking
        assertEquals(List.of(Map.of("isGrant", true)), call(engine, CHANNEL, "requestCameraPermission", null));
        // Nothing was started for a result, so the granted request opened no prompt or settings
        // page.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void liveRequestAsksForEveryPermissionOfALiveShow() {
        List<Object> replies = call(engine, CHANNEL, "requestLivePermission", null);
        // The camera grant lands while the prompt is open, so the false answer denies only the
        // other live permissions.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        DartSide.answer(activity, false);
        // the camera was granted already, the rest denied: the granted part and the denial both reach Dart
        assertEquals(List.of(Map.of("liveIsGrant", false), Map.of("liveIsGrant", false, "doNotAskAgain", true)), replies);
        // Live status stays false while any of its permissions is still denied.
        assertEquals(List.of(false), call(engine, CHANNEL, "checkLivePermissionStatus", null));
    }

    @Test
    public void overlayRequestOpensTheSettingsPage() {
        List<Object> replies = call(engine, CHANNEL, "requestOverlaysPermission", null);
        // Here answer returns the action of the settings intent that was started; after a true
        // answer, both the pending reply and a later check read true.
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", DartSide.answer(activity, true));
        assertEquals(List.of(true), replies);
        assertEquals(List.of(true), call(engine, CHANNEL, "checkOverlaysPermission", null));
    }

    @Test
    public void settingsPageOpensAndReplies() {
        // openPermissionSetting replies null at once, without waiting for the settings page.
        assertEquals(Collections.singletonList(null), call(engine, CHANNEL, "openPermissionSetting", null));
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS",
                shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void notificationCheckTellsDartTheLaterAnswer() {
        // checkNotification replies with the current state at once; the user's later answer is
        // sent separately.
        assertEquals(List.of(Map.of("notificationIsOpen", false)), call(engine, CHANNEL, "checkNotification", null));
        DartSide.answer(activity, false);
        // The answer reaches Dart as a notificationResultSelResult call on the same channel; each
        // dart entry reads channel, method and arguments.
        assertEquals(List.of(CHANNEL + " notificationResultSelResult {isGrant=false, doNotAskAgain=true}"), dart);
    }

    @Test
    public void pushNotificationCheckTellsDartTheLaterAnswer() {
        String push = "valdenor.com/app_alicloud_push";
        assertEquals(List.of(Map.of("notificationIsOpen", false)), call(engine, push, "checkNotification", null));
        DartSide.answer(activity, true);
        assertEquals(List.of(push + " notificationResultSelResult {isGrant=true}"), dart);
        // After a true answer, the next check reports notifications as open.
        assertEquals(List.of(Map.of("notificationIsOpen", true)), call(engine, push, "checkNotification", null));
    }
}
