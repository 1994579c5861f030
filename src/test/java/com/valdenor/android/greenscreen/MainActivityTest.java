/*
 * Shows how the Flutter tests call platform method channels the way Dart does, and checks that the
 * main activity comes up with its plugins answering. call() turns each Result callback into a list
 * entry, so a handler that answers synchronously has filled the list by the time it returns, while
 * a late answer leaves it empty until a caller runs the looper.
 */
package com.valdenor.android.greenscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Calls a method as Dart does and returns what the platform replied ("notImplemented" for no handler, "error CODE MESSAGE"). */
    public static List<Object> call(FlutterEngine engine, String channel, String method, Object args) {
        // The list is filled only by the callbacks below, so it is empty if the handler has not
        // answered yet.
        List<Object> replies = new ArrayList<>();
        engine.getDartExecutor().callMethod(channel, method, args, new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                replies.add(result);
            }

            @Override
            public void error(String code, String message, Object details) {
                // The error details are dropped; only the code and message are kept.
                replies.add("error " + code + " " + message);
            }

            @Override
            public void notImplemented() {
                replies.add("notImplemented");
            }
        });
        return replies;
    }

    @Test
    public void startsWithItsPluginsAnswering() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The activity's engine is registered among the live engines.
        assertTrue(FlutterEngine.engines().contains(activity.getFlutterEngine()));
        FlutterEngine engine = activity.getFlutterEngine();
        assertEquals(List.of(false), call(engine, "valdenor.com/app_permission", "checkCameraPermissionStatus", null));
        assertEquals(List.of("Android"), call(engine, "valdenor.com/live_stream", "getDeviceSystemName", null));
        // A channel with no handler replies notImplemented.
        assertEquals(List.of("notImplemented"), call(engine, "valdenor.com/none", "x", null));
    }
}
