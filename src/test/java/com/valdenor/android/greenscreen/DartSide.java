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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

/** Dart's part in the appshell tests: what reaches Dart, the float engines, and the user's answer to a permission screen. */
public final class DartSide {
    /** Each platform-to-Dart call and event, as "[route ]channel method arguments" / "[route ]channel event". */
    public static List<String> listen() {
        List<String> received = new CopyOnWriteArrayList<>();
        DartExecutor.dartListener = new DartExecutor.DartListener() {
            @Override
            public void onInvoke(DartExecutor engine, String channel, String method, Object arguments) {
                received.add(route(engine) + channel + " " + method + " " + arguments);
            }

            @Override
            public void onEvent(DartExecutor engine, String channel, Object event) {
                received.add(route(engine) + channel + " " + event);
            }
        };
        return received;
    }

    private static String route(DartExecutor engine) {
        return "/".equals(engine.getInitialRoute()) ? "" : engine.getInitialRoute() + " ";
    }

    static FlutterEngine engine(String route) {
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
