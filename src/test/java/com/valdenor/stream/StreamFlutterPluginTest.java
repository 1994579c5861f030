/*
 * Drives the push and live-stream method channels of a real MainActivity's Flutter engine under
 * Robolectric. It checks what reaches Dart and what the EngineProxy instance records. boot first
 * saves the messages Dart received during start-up into atStart, then clears the shared dart list,
 * so each test indexes dart from zero. release ends any push and calls the live channel's release
 * before unhooking the Dart listener. Results that arrive later are polled through waitFor. The
 * static helpers here are also used by BeautyBridgeTest and StreamViewTest in the same package.
 */
package com.valdenor.stream;

import static com.valdenor.android.greenscreen.MainActivityTest.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.media.MediaFormat;
import android.os.Looper;
import com.valdenor.android.greenscreen.DartSide;
import com.valdenor.android.greenscreen.MainActivity;
import com.valdenor.android.greenscreen.push.engine.EngineProxy;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class StreamFlutterPluginTest {
    /**
     * Calls that control the push go to PUSH, other live calls to LIVE, and PUSH_EVENTS is the
     * event channel; its messages are recorded as the channel name followed by the event map.
     */
    static final String PUSH = "valdenor.com/live_stream_push";
    static final String LIVE = "valdenor.com/live_stream";
    static final String PUSH_EVENTS = "valdenor.com/live_stream/push_events";

    /** What reached Dart: "channel method args" for calls, "channel event" for events. */
    static List<String> dart;
    MainActivity activity;
    ActivityController<MainActivity> controller;
    FlutterEngine engine;
    /** What reached Dart while the activity started. */
    List<String> atStart;
    /**
     * Taken from EngineProxy.getInstance(); the tests read push, microphone and silent-mode state
     * from it rather than from Dart messages.
     */
    EngineProxy proxy = EngineProxy.getInstance();

    /** Dart's side: records what reaches it. */
    static void dartSide() {
        // Replaces the shared recording list with the one DartSide.listen returns, so each boot
        // starts recording afresh.
        dart = DartSide.listen();
    }

    @Before
    public void boot() {
        // Recording must begin before the activity is built, or start-up messages such as
        // onForeground would be missed.
        dartSide();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        engine = activity.getFlutterEngine();
        // atStart copies the start-up messages before the clear, so dart then holds only what each
        // test's own calls cause.
        atStart = new ArrayList<>(dart);
        dart.clear();
    }

    @After
    public void release() {
        // Ends any push still running, so proxy.getPushState() is not left true for the next test.
        call(engine, PUSH, "releasePush", null);
        call(engine, LIVE, "release", null);
        DartExecutor.dartListener = null;
    }

    static void waitFor(BooleanSupplier done) {
        // DartSide.until polls for up to 5000 ms; on a timeout the failure message lists
        // everything Dart did receive.
        assertTrue("timed out; dart saw " + dart, DartSide.until(done, 5000));
    }

    static Map<String, Object> args(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        // Arguments alternate name and value: args("a", 1, "b", 2) gives {a=1, b=2}. An odd count
        // throws ArrayIndexOutOfBoundsException on the last name, and a name that is not a String
        // throws ClassCastException.
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    File audio(String name, int bytes) throws Exception {
        File f = new File(activity.getCacheDir(), name);
        // The file holds only zero bytes; tests that need it to read as media also register tracks
        // for its path with ShadowMediaExtractor.
        Files.write(f.toPath(), new byte[bytes]);
        return f;
    }

    void startPush() {
        // The test listens on the event channel first, so push events have somewhere to go and get
        // recorded.
        engine.getDartExecutor().listen(PUSH_EVENTS, null);
        call(engine, PUSH, "initPush", null);
        call(engine, PUSH, "startPush", args("useMic", false, "fps", "25", "resolution", "1080",
                "pushUrl", "rtmp://localhost/live/room1"));
        // Returns only once the proxy reports a live push, so the caller starts from a push that
        // is running.
        waitFor(proxy::getPushState);
    }

    @Test
    public void pushReportsItsStatusAndRefusesAMalformedUrl() {
        engine.getDartExecutor().listen(PUSH_EVENTS, null);
        call(engine, PUSH, "initPush", null);
        call(engine, PUSH, "startPush", args("useMic", true, "fps", "25", "resolution", "1080",
                "pushUrl", "rtmp://localhost"));
        waitFor(() -> !dart.isEmpty());
        assertTrue(dart.toString(), dart.get(0).startsWith(PUSH_EVENTS + " {") && dart.get(0).contains("event=onFail"));
        assertTrue(!proxy.getPushState());

        call(engine, PUSH, "startPush", args("useMic", true, "fps", "25", "resolution", "1080",
                "pushUrl", "rtmp://localhost/live/room1"));
        // The second start, given a full URL, must add exactly one message, onSuccess, and turn
        // the microphone on because useMic is true.
        waitFor(() -> dart.size() == 2);
        assertEquals(PUSH_EVENTS + " {event=onSuccess}", dart.get(1));
        assertTrue(proxy.getPushState() && proxy.isUseMic());

        call(engine, PUSH, "endPush", null);
        assertTrue(!proxy.getPushState());
    }

    /** A push ended while it connects stays ended and reports nothing; the next one starts. */
    @Test
    public void pushEndedWhileConnectingStaysEnded() {
        engine.getDartExecutor().listen(PUSH_EVENTS, null);
        call(engine, PUSH, "initPush", null);
        call(engine, PUSH, "startPush", args("useMic", false, "fps", "25", "resolution", "1080",
                "pushUrl", "rtmp://localhost/live/room1"));
        // endPush is called right after startPush, before the main looper has run, so the push is
        // ended while it is still connecting. Idling the looper then lets any pending work run,
        // and nothing may reach Dart.
        call(engine, PUSH, "endPush", null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dart.toString(), dart.isEmpty() && !proxy.getPushState());
        // A fresh start must still succeed after the ended one.
        startPush();
    }

    /** A track reports its end on the push events; a stopped one reports nothing. */
    @Test
    public void smartReplayReportsItsEndOnThePushEvents() throws Exception {
        startPush();
        call(engine, PUSH, "startPushSmartReplay", args("urlPath", audio("reply.mp3", 3200).getPath(), "volume", 0.5));
        // The order of keys in the event map is not fixed, so both renderings of the same event
        // are accepted.
        waitFor(() -> dart.contains(PUSH_EVENTS + " {event=onAudioPlayComplete, errCode=0}")
                || dart.contains(PUSH_EVENTS + " {errCode=0, event=onAudioPlayComplete}"));
        // seen is the message count after the first track ended; the stopped second track must add
        // nothing to it.
        int seen = dart.size();

        // The 16000-byte file is five times the 3200-byte one, which leaves time to stop it after
        // 300 ms. The 1200 ms sleep and the looper idle let any late completion arrive before the
        // count is compared.
        call(engine, PUSH, "startPushSmartReplay", args("urlPath", audio("long.mp3", 16000).getPath(), "volume", 0.5));
        Thread.sleep(300);
        call(engine, PUSH, "stopPushSmartReplay", null);
        Thread.sleep(1200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(seen, dart.size());
    }

    /** A push-range volume opens the silent mode; the microphone volume reaches the engine. */
    @Test
    public void volumesFollowTheirImpactRange() {
        // The push impact range is what is checked to turn silent mode on; the music volume itself
        // is not asserted.
        call(engine, PUSH, "setMusicVolume", args("volume", 0.7, "voiceImpactRange", "VoiceImpactRange.push"));
        assertTrue(proxy.isOpenSilent());
        call(engine, PUSH, "setMicrophoneVolume", args("volume", 0.4, "productVolume", 0.2));
        // A volume of 0.4 reaches the proxy as the integer 40; productVolume is not checked.
        assertEquals(40, proxy.getMicrophoneVolume());
    }

    /** A video's audio is extracted to the contentmetadata folder on first use. */
    @Test
    public void productAudioIsExtractedFromItsVideo() throws Exception {
        // The two tracks registered for this path, video first and then audio, are what
        // MediaExtractor reports; the ten bytes of the file are not what the test relies on.
        File video = audio("goods.mp4", 10);
        MediaFormat picture = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 640, 360);
        picture.setInteger(MediaFormat.KEY_FRAME_RATE, 25);
        MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 1);
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 8192);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), picture, new byte[4096]);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, new byte[4096]);

        call(engine, PUSH, "startPushProductAudio", args("urlPath", video.getPath(), "volume", 0.5, "startTime", 0));
        // The output keeps the video's base name with an .mp3 extension, so goods.mp4 becomes
        // goods.mp3 in the app's external contentmetadata folder.
        File out = new File(activity.getExternalFilesDir("contentmetadata"), "goods.mp3");
        waitFor(() -> out.length() > 0);
    }

    @Test
    public void ksLoginNeedsKuaishouThenCredentials() {
        engine.getDartExecutor().listen("valdenor.com/live_stream/ksLogin_events", null);
        engine.getDartExecutor().listen(PUSH_EVENTS, null);
        // The first ksLogin runs before the package is installed and the second after it.
        call(engine, PUSH, "ksLogin", null);
        PackageInfo kuaishou = new PackageInfo();
        kuaishou.packageName = "com.smile.gifmaker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(kuaishou);
        call(engine, PUSH, "ksLogin", null);
        // Exactly two messages are expected in total: the first on the login event channel with
        // code -1005, the second an onFail with code -1. The trailing comma in "code=-1," keeps
        // code=-1005 from also matching.
        assertEquals(2, dart.size());
        assertTrue(dart.get(0), dart.get(0).startsWith("valdenor.com/live_stream/ksLogin_events")
                && dart.get(0).contains("event=onFail") && dart.get(0).contains("code=-1005"));
        assertTrue(dart.get(1), dart.get(1).contains("event=onFail") && dart.get(1).contains("code=-1,"));
    }

    @Test
    public void jumpToMissingApp() {
        // With no matching app installed, the call answers false and shows a toast.
        assertEquals(List.of(false), call(engine, LIVE, "jumpToDyApp", null));
        assertNotNull(ShadowToast.getLatestToast());
    }

    @Test
    public void trimVideoCutsAndRefusesShortSpansOrBadFiles() throws Exception {
        engine.getDartExecutor().listen("valdenor.com/live_stream/trimVideo_events", null);
        // The first span is 2000 ms, which is refused as too short. The second span is 5000 ms,
        // long enough, but /none.mp4 does not exist, so it fails. Both messages arrive on the trim
        // event channel in call order.
        call(engine, LIVE, "trimVideo", args("videoPath", "/none.mp4", "startTime", "0", "endTime", "2000"));
        call(engine, LIVE, "trimVideo", args("videoPath", "/none.mp4", "startTime", "0", "endTime", "5000"));
        waitFor(() -> dart.size() == 2);
        assertTrue(dart.toString(), dart.get(0).contains("裁剪后不得小于2秒") && dart.get(1).contains("裁剪失败"));

        File video = audio("clip.mp4", 10);
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 320, 240);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(video.getPath()), format, new byte[4096]);
        call(engine, LIVE, "trimVideo", args("videoPath", video.getPath(), "startTime", "0", "endTime", "5000"));
        waitFor(() -> dart.size() == 3);
        // The regex keeps the value after trimVideoPath= up to the next comma or closing brace.
        // For example, {event=onSuccess, trimVideoPath=/c/clip.cut.tmp.mp4} gives
        // /c/clip.cut.tmp.mp4.
        String path = dart.get(2).replaceAll(".*trimVideoPath=([^,}]*).*", "$1");
        assertTrue(dart.get(2), dart.get(2).contains("event=onSuccess") && path.endsWith(".cut.tmp.mp4"));
        assertTrue(new File(path).length() > 0);
    }

    @Test
    public void releaseResetsTheMicrophoneAndVolumes() {
        // The proxy is first put into the opposite states, and startPushMusic is given a volume of
        // 0.5. After the live release, the microphone must be back on, silent mode off, and the
        // companion's music volume 0.0.
        proxy.setUseMic(false);
        proxy.setOpenSilent(true);
        call(engine, PUSH, "startPushMusic", args("statTime", 0, "urlPath", "x", "volume", 0.5));
        call(engine, LIVE, "release", null);
        assertTrue(proxy.isUseMic() && !proxy.isOpenSilent());
        assertEquals(0.0, com.valdenor.stream.bridge.PushStreamBridge.Companion.getMMusicVolume(), 0);
    }

    @Test
    public void pageChannelReportsForegroundAndBackground() {
        // Building the activity sends onForeground once; pausing and stopping it must send
        // onBackground and nothing else.
        assertEquals(List.of("valdenor.com/page_channel onForeground null"), atStart);
        controller.pause().stop();
        assertEquals(List.of("valdenor.com/page_channel onBackground null"), dart);
    }
}
