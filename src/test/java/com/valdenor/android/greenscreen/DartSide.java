package com.valdenor.android.greenscreen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import androidx.core.content.FileProvider;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

/**
 * Dart's part in the tests: what reaches Dart, events awaited by name, late replies, the float engines, and the
 * user's answer to a permission screen.
 */
public final class DartSide {
    /** Each event since the last listen() as {channel, event}, and how far await() has come. */
    private static final List<Object[]> events = new CopyOnWriteArrayList<>();
    private static int awaited;

    /** Each platform-to-Dart call and event, as "[route ]channel method arguments" / "[route ]channel event". */
    public static List<String> listen() {
        List<String> received = new CopyOnWriteArrayList<>();
        events.clear();
        awaited = 0;
        DartExecutor.dartListener = new DartExecutor.DartListener() {
            @Override
            public void onInvoke(DartExecutor engine, String channel, String method, Object arguments) {
                received.add(route(engine) + channel + " " + method + " " + arguments);
            }

            @Override
            public void onEvent(DartExecutor engine, String channel, Object event) {
                received.add(route(engine) + channel + " " + event);
                events.add(new Object[] {channel, event});
            }
        };
        return received;
    }

    /** Runs the main looper until an event {event=name} comes on the channel after the last one awaited. */
    @SuppressWarnings("unchecked")
    public static Map<String, Object> await(String channel, String name) {
        int[] at = {awaited};
        boolean found = until(() -> {
            for (; at[0] < events.size(); at[0]++) {
                if (channel.equals(events.get(at[0])[0]) && name.equals(((Map<?, ?>) events.get(at[0])[1]).get("event"))) {
                    return true;
                }
            }
            return false;
        }, 20_000);
        if (!found) {
            throw new AssertionError("no " + name + " on " + channel);
        }
        awaited = at[0] + 1;
        return (Map<String, Object>) events.get(at[0])[1];
    }

    /** The reply of an answer given later (from a worker), after running the main looper until it came. */
    public static Object reply(List<Object> replies) {
        if (!until(() -> !replies.isEmpty(), 20_000)) {
            throw new AssertionError("no reply");
        }
        return replies.get(0);
    }

    /** Runs the main looper, letting the workers run between its turns, until done holds or ms have passed. */
    public static boolean until(BooleanSupplier done, long ms) {
        for (long end = System.currentTimeMillis() + ms; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() >= end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static String route(DartExecutor engine) {
        return "/".equals(engine.getInitialRoute()) ? "" : engine.getInitialRoute() + " ";
    }

    public static FlutterEngine engine(String route) {
        for (FlutterEngine engine : FlutterEngine.engines()) {
            if (route.equals(engine.getDartExecutor().getInitialRoute())) {
                return engine;
            }
        }
        throw new AssertionError("no engine " + route);
    }

    /** FileProvider keeps each authority's roots for the whole process, while each test has its own data folder. */
    static void forgetFileProviderRoots() throws ReflectiveOperationException {
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /** The user answers the permission dialog or settings page the app opened last; returns its action. */
    static String answer(Activity activity, boolean grant) {
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        String action = asked.intent.getAction();
        Intent data = null;
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(action)) {
            String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            int[] results = new int[names.length];
            Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            if (grant) {
                shadowOf(activity.getApplication()).grantPermissions(names);
            }
            data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        } else if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(action)) {
            ShadowSettings.setCanDrawOverlays(grant);
        } else if (Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(action)) {
            shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(grant);
        }
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();
        return action;
    }
}
