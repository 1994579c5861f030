/*
 * Drives the app's Android side from a text script under Robolectric. main runs the Boot test
 * through JUnit and exits with 0 or 1 according to its result. Boot.run first installs a Dart
 * listener that prints every invoke and event, builds MainActivity, then reads the file named by
 * the script system property one line at a time. Each line is echoed, optionally sent to a float
 * window's engine by its @route prefix, and dispatched on its first word. After each line the main
 * looper is drained and any services the app started are run, using a controller map kept across
 * lines.
 */
package example;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.provider.Settings;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.valdenor.android.greenscreen.MainActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import static org.robolectric.Shadows.shadowOf;

/**
 * Does Flutter's part: boots MainActivity under Robolectric and runs a script, one line a step
 * (run: mvn -q -Pstart test-compile exec:java -Dscript=example/sample.txt). Lines:
 * <pre>
 *   [@route] call CHANNEL METHOD [JSON]   call a method as Dart does; prints the reply
 *   [@route] listen CHANNEL [JSON]        listen on an event channel; prints each event
 *   view TYPE ID [JSON]                   create a platform view of a registered type
 *   pause | resume                        pause or resume the activity
 *   idle MS                               let the main looper run for MS milliseconds
 *   permission grant|deny                 answer, as the user, the permission screen the app opened last
 *   surface                               hand each shown TextureView its surface, as the display does on a device
 *   dialog                                print the texts of the dialog on screen
 * </pre>
 * {@code @route} speaks to the engine made for a float window with that initial route (e.g.
 * {@code @float_view_barrage}); without it, to the main engine. Everything the platform invokes on Dart is printed.
 */
public final class ScriptRunner {
    /**
     * Runs Boot as a JUnit test rather than calling it directly, so that its RobolectricTestRunner
     * sets up the simulated Android environment; each failure's stack trace goes to stderr and the
     * exit code reports overall success.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Boot.class);
        for (Failure f : result.getFailures()) {
            System.err.println(f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The RunWith annotation makes JUnit hand this class to Robolectric, which loads the Android
     * classes in its sandbox before run is called.
     */
    @RunWith(RobolectricTestRunner.class)
    public static class Boot {
        @Test
        public void run() throws Exception {
            // Installed before the activity is built, so calls the platform makes on Dart while
            // the activity starts are printed too.
            DartExecutor.dartListener = new DartExecutor.DartListener() {
                @Override
                public void onInvoke(DartExecutor engine, String channel, String method, Object arguments) {
                    print(engine, "dart <- " + channel + " " + method + " " + arguments);
                }

                @Override
                public void onEvent(DartExecutor engine, String channel, Object event) {
                    print(engine, "event " + channel + " " + event);
                }
            };
            // setup drives the activity through create, start, post-create, resume and visible, so
            // the script begins with a running screen.
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity activity = controller.get();
            // Maps a service class name to its controller; runServices adds and prunes entries
            // after each line, so a service is created only once across the whole script.
            Map<String, ServiceController<? extends Service>> services = new HashMap<>();
            // Blank lines and lines starting with # are skipped without any output, looper drain
            // or service step.
            for (String raw : Files.readAllLines(Paths.get(System.getProperty("script")), StandardCharsets.UTF_8)) {
                String line = raw.trim();
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                System.out.println("> " + line);
                // Looked up on every line rather than once, so each line uses whichever engine the
                // activity holds at that moment.
                DartExecutor engine = activity.getFlutterEngine().getDartExecutor();
                if (line.startsWith("@")) {
                    // The route is the text between the @ and the first space, and the rest is the
                    // command; "@float_view_barrage call ch m" gives route float_view_barrage and
                    // command "call ch m".
                    String route = line.substring(1, line.indexOf(' '));
                    line = line.substring(line.indexOf(' ') + 1).trim();
                    // An unknown route prints a message and skips the line entirely, including the
                    // looper drain and service step at the end of the loop.
                    engine = engineByRoute(route);
                    if (engine == null) {
                        System.out.println("no engine with route " + route);
                        continue;
                    }
                }
                // Splits into at most four words so the fourth keeps any JSON with its spaces:
                // "call ch m {"a": 1}" gives call, ch, m and {"a": 1}.
                String[] words = line.split("\\s+", 4);
                switch (words[0]) {
                    case "call":
                        // The reply handler carries the method name, so the answer prints as
                        // "reply METHOD: ...".
                        engine.callMethod(words[1], words[2], words.length > 3 ? json(words[3]) : null, reply(engine, words[2]));
                        break;
                    case "listen":
                        // For listen the JSON begins at the third word, so the line is split again
                        // with a limit of three to keep the whole JSON; words[2] would hold only
                        // its first token. A false return means nothing serves the channel.
                        if (!engine.listen(words[1], words.length > 2 ? json(line.split("\\s+", 3)[2]) : null)) {
                            System.out.println("nothing serves " + words[1]);
                        }
                        break;
                    case "view":
                        // The id is parsed from the third word; a non-number throws
                        // NumberFormatException, which is not caught and ends the run as a test
                        // failure.
                        activity.createPlatformView(words[1], Integer.parseInt(words[2]),
                                words.length > 3 ? json(words[3]) : null);
                        System.out.println("view " + words[1] + " " + words[2] + " created");
                        break;
                    case "pause":
                        // Pausing also stops the activity and resuming restarts it first, so the
                        // lifecycle passes through onStop and onRestart, as when the app leaves
                        // the screen and returns.
                        controller.pause().stop();
                        break;
                    case "resume":
                        controller.restart().resume();
                        break;
                    case "permission":
                        answerPermission(activity, "grant".equals(words[1]));
                        break;
                    case "surface":
                        // Starts from the window's decor view so TextureViews anywhere in the
                        // activity's hierarchy are reached.
                        handSurfaces(activity.getWindow().getDecorView());
                        break;
                    case "dialog":
                        // Only the latest dialog Robolectric recorded is read, and only while it
                        // is still showing; otherwise the line prints "dialog []".
                        Dialog dialog = ShadowDialog.getLatestDialog();
                        List<String> texts = new ArrayList<>();
                        if (dialog != null && dialog.isShowing()) collectTexts(dialog.getWindow().getDecorView(), texts);
                        System.out.println("dialog " + texts);
                        break;
                    case "idle":
                        // idleFor advances the main looper's clock by MS and runs whatever falls
                        // due in that span; the sleep then lets the same span of wall-clock time
                        // pass as well.
                        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Long.parseLong(words[1])));
                        Thread.sleep(Long.parseLong(words[1]));
                        break;
                    default:
                        System.out.println("unknown line: " + line);
                }
                // After every command the main looper runs what is queued, so posted replies and
                // events print before the next line; then services the command started are run.
                shadowOf(Looper.getMainLooper()).idle();
                runServices(activity, services);
            }
        }

        /**
         * The user answers the screen the app opened for a result: the system's permission dialog (the permissions
         * are then granted or denied) or the overlay / install-apps settings page (the switch is set).
         */
        private static void answerPermission(Activity activity, boolean grant) {
            // Takes the next activity-for-result the app started and removes it from the queue, so
            // each permission line answers one screen, oldest first.
            ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
            if (asked == null) {
                System.out.println("no permission screen open");
                return;
            }
            String action = asked.intent.getAction();
            Intent data = null;
            // For a runtime permission request every requested name gets the same result, and the
            // shadow application is updated so later permission checks agree. The reply carries
            // names and results as the system's does, and action is replaced by the name list for
            // printing, e.g. "granted [android.permission.CAMERA]".
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(action)) {
                String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
                int[] results = new int[names.length];
                Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (grant) {
                    shadowOf(activity.getApplication()).grantPermissions(names);
                } else {
                    shadowOf(activity.getApplication()).denyPermissions(names);
                }
                data = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                        .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
                action = Arrays.toString(names);
            } else if (Settings.ACTION_MANAGE_OVERLAY_PERMISSION.equals(action)) {
                // The settings pages return no data; only the shadow flag the app checks
                // afterwards is set.
                ShadowSettings.setCanDrawOverlays(grant);
            } else if (Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES.equals(action)) {
                shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(grant);
            }
            System.out.println((grant ? "granted " : "denied ") + action);
            // The result code is RESULT_OK even on deny, because the outcome is carried by the
            // permission results or by the flags set above.
            shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, data);
        }

        /** As Android does: creates each service the app started (once), hands it the start; drops one that stopped itself. */
        @SuppressWarnings("unchecked")
        private static void runServices(Activity activity, Map<String, ServiceController<? extends Service>> running)
                throws Exception {
            // Drains every service start queued since the last call. The first start of a class
            // builds the service by reflection from the intent's component name and creates it;
            // every start, first or repeated, then goes to startCommand with flags 0 and start id
            // 1.
            for (Intent start; (start = shadowOf(activity.getApplication()).getNextStartedService()) != null; ) {
                String name = start.getComponent().getClassName();
                if (!running.containsKey(name)) {
                    running.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), start).create());
                }
                running.get(name).withIntent(start).startCommand(0, 1);
            }
            // destroy sits inside the condition so it runs only for services that called stopSelf,
            // and those entries are then removed from the map.
            running.values().removeIf(service -> shadowOf(service.get()).isStoppedBySelf() && service.destroy() != null);
        }

        /**
         * Walks the tree depth-first and calls onSurfaceTextureAvailable on each TextureView that
         * has a listener. A view not yet laid out gets the root view's size, e.g. a 0x0 texture
         * under a 1080x1920 root is handed 1080x1920.
         */
        private static void handSurfaces(View view) {
            if (view instanceof TextureView && ((TextureView) view).getSurfaceTextureListener() != null) {
                int w = view.getWidth() > 0 ? view.getWidth() : view.getRootView().getWidth();
                int h = view.getHeight() > 0 ? view.getHeight() : view.getRootView().getHeight();
                ((TextureView) view).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), w, h);
                System.out.println("surface " + w + "x" + h + " to " + view.getParent().getClass().getSimpleName());
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) handSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }

        /**
         * Depth-first, so texts come in layout order, parent before children and children by
         * index; TextViews that are invisible or gone are left out, and buttons are included
         * because they are TextViews.
         */
        private static void collectTexts(View view, List<String> texts) {
            if (view instanceof TextView && view.getVisibility() == View.VISIBLE) texts.add(((TextView) view).getText().toString());
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }

        /**
         * Returns the executor of the first engine whose initial route equals the route, or null
         * when no engine matches.
         */
        private static DartExecutor engineByRoute(String route) {
            for (FlutterEngine e : FlutterEngine.engines()) {
                if (route.equals(e.getDartExecutor().getInitialRoute())) {
                    return e.getDartExecutor();
                }
            }
            return null;
        }

        /**
         * Each outcome is printed under the engine's route, so replies from different engines can
         * be told apart.
         */
        private static MethodChannel.Result reply(DartExecutor engine, String method) {
            return new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    print(engine, "reply " + method + ": " + result);
                }

                @Override
                public void error(String code, String message, Object details) {
                    print(engine, "reply " + method + ": error " + code + " " + message);
                }

                @Override
                public void notImplemented() {
                    print(engine, "reply " + method + ": notImplemented");
                }
            };
        }

        private static synchronized void print(DartExecutor engine, String text) {
            String route = engine.getInitialRoute();
            System.out.println(("/".equals(route) ? "" : "@" + route + " ") + text);
        }

        /** JSON as Flutter's standard codec hands it over: Map, List, String, Integer/Long, Double, Boolean. */
        private static Object json(String text) throws Exception {
            // nextValue reads a single JSON value from the start of the text, so any text after it
            // is ignored.
            return plain(new JSONTokener(text).nextValue());
        }

        /**
         * Recursively turns org.json objects and arrays into HashMaps and ArrayLists, and
         * JSONObject.NULL into null; strings, numbers and booleans pass through as org.json parsed
         * them.
         */
        private static Object plain(Object value) throws Exception {
            if (value instanceof JSONObject) {
                JSONObject o = (JSONObject) value;
                Map<String, Object> map = new HashMap<>();
                for (Iterator<String> keys = o.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    map.put(key, plain(o.get(key)));
                }
                return map;
            }
            if (value instanceof JSONArray) {
                JSONArray a = (JSONArray) value;
                List<Object> list = new ArrayList<>();
                for (int i = 0; i < a.length(); i++) {
                    list.add(plain(a.get(i)));
                }
                return list;
            }
            return value == JSONObject.NULL ? null : value;
        }
    }
}
