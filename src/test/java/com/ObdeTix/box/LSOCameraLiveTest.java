/*
 * Robolectric tests of LSOCameraLive and LSOLayerTouchView that drive the main looper by hand.
 * Several tests put a ZSLiveRunnable into the live object's runnable field by reflection, so
 * queued work runs only when a test idles the looper or calls drainQueues. The tests check that
 * layer jobs report errors while nothing runs and that pause and resume reach the composition.
 * They also cover how background and foreground layers are added, reordered and released, how
 * touches move and delete a layer, and that the matting defaults match the LSOColorNative table.
 */
package com.ObdeTix.box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;

import com.lansosdk.box.LSOCameraLive;
import com.lansosdk.box.LSOLayerTouchView;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The façade's jobs behind the licence check, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LSOCameraLiveTest {
    /** 2 x 2, two frames: red green / blue white for 50 ms, then index 3 transparent for 120 ms. */
    private static final String GIF =
            "R0lGODlhAgACAIEAAP8AAAD/AAAA/////yH5BAAFAAAALAAAAAACAAIAAAIDRKgVACH5BAEMAAMALAAAAAACAAIAAAID1DgUADs=";

    /**
     * Each job runs on a live object straight from the constructor, and every failure must reach
     * its listener before the call returns, since no looper is idled.
     */
    @Test
    public void layerJobsRefuseWhileNotRunning() throws Exception {
        LSOCameraLive live = new LSOCameraLive(RuntimeEnvironment.getApplication(), null);
        List<String> errors = new ArrayList<>();
        OnAddLayerResultListener bg = new OnAddLayerResultListener() {
            @Override public void onSuccess(LSOCamLayer layer) { errors.add("added"); }
            @Override public void onError(String error) { errors.add(error); }
        };
        // The missing file is refused with a message containing "not exist", so the file check
        // comes before the running check.
        live.setBackGroundPath("/no/such/file.png", 1f, bg);
        File picture = File.createTempFile("lso_bg", ".png");
        // An existing but empty temp file passes the file check and is then refused with "not
        // running".
        live.setBackGroundPath(picture.getPath(), 1f, bg);
        live.addForeGroundLayer(new OnAddForeGroundLayerListener() {
            @Override public void onSuccess(ZSLayer layer) { errors.add("added"); }
            @Override public void onError(String error) { errors.add("fg"); }
        });
        // Exactly three errors, in call order, one per job.
        assertEquals(3, errors.size());
        assertTrue(errors.get(0).contains("not exist"));
        assertTrue(errors.get(1).contains("not running"));
        assertEquals("fg", errors.get(2));
        assertFalse(live.start(false));     // no composition size yet: onCreateFullScreen comes first
        assertTrue(live.getForeGroundLayerList().isEmpty());
    }

    /** A composition whose render thread is the test's main looper and which never draws (so meets no check). */
    private static LSOCameraLive liveOnMainLooper(ZSLiveRunnable rt) {
        LSOCameraLive live = new LSOCameraLive(RuntimeEnvironment.getApplication(), null);
        // rt is flagged as running but never started, so posted jobs wait until a test idles the
        // main looper or calls drainQueues.
        rt.handler = new LiveHandler(rt, rt);
        rt.running.set(true);
        // The field is set by name through reflection, so renaming it in LSOCameraLive breaks
        // every test that uses this helper.
        ReflectionHelpers.setField(live, "runnable", rt);
        return live;
    }

    @Test
    public void pauseAndResumeReachTheCompositionAndDestroyStopsIt() {
        ZSLiveRunnable rt = new ZSLiveRunnable(RuntimeEnvironment.getApplication(), 720, 1280);
        LSOCameraLive live = liveOnMainLooper(rt);
        // onPause must reach the runnable synchronously; nothing is idled before the check.
        live.onPause();
        assertTrue(rt.activityPaused.get());
        List<String> resumed = new ArrayList<>();
        // The resume callback, too, must have run by the time the call returns.
        live.onResumeAsync(() -> resumed.add("resumed"));
        assertEquals(List.of("resumed"), resumed);
        assertFalse(rt.activityPaused.get());
        // After onDestroy, both the live object and its runnable report that they are not running.
        live.onDestroy();
        assertFalse(live.isRunning());
        assertFalse(rt.isRunning());
    }

    @Test
    public void backgroundIsSetByTheFileSuffixAndRemoved() throws Exception {
        ZSLiveRunnable rt = new ZSLiveRunnable(RuntimeEnvironment.getApplication(), 720, 1280);
        LSOCameraLive live = liveOnMainLooper(rt);
        List<LSOCamLayer> layers = new ArrayList<>();
        OnAddLayerResultListener l = new OnAddLayerResultListener() {
            @Override public void onSuccess(LSOCamLayer layer) { layers.add(layer); }
            @Override public void onError(String error) { throw new AssertionError(error); }
        };
        // The upper-case .PNG suffix must still count as a picture and yield a bitmap layer.
        File png = File.createTempFile("lso_bg", ".PNG");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            // A real encoded 64 x 32 PNG, so the file holds decodable data rather than being
            // empty.
            Bitmap.createBitmap(64, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        live.setBackGroundPath(png.getPath(), 1f, l);
        // The layer is checked only after idle() runs the work the call posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, layers.size());
        assertSame(layers.get(0), live.getBackGroundLayer());
        assertTrue(layers.get(0).isBitmapLayer());      // the app starts no audio for it
        // 64 x 32 covering 720 x 1280: scaled by 40, the overflow cropped.
        assertEquals(List.of(2560f, 1280f), List.of(layers.get(0).getScaleWidth(), layers.get(0).getScaleHeight()));

        File gif = File.createTempFile("lso_bg", ".gif");
        // Writes the GIF constant's bytes to disk; flag 0 is Base64.DEFAULT.
        Files.write(gif.toPath(), Base64.decode(GIF, 0));
        // A second background replaces the first: the new GIF layer becomes current, and the
        // earlier bitmap layer must be released.
        live.setBackGroundPath(gif.getPath(), 1f, l);
        shadowOf(Looper.getMainLooper()).idle();
        rt.drainQueues();       // the gif layer is built by the task it queues
        assertEquals(2, layers.size());
        assertSame(layers.get(1), live.getBackGroundLayer());
        assertEquals(LSOCamLayer.LAYER_TYPE_GIF, layers.get(1).getLayerType());
        assertTrue(layers.get(0).isReleased());

        // Removal is posted too, so the null background is checked after idle().
        live.removeBackGroundLayer();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(live.getBackGroundLayer());
    }

    @Test
    public void foregroundLayersAreAddedOnTheRenderLooperReorderedListedAndReleased() {
        ZSLiveRunnable rt = new ZSLiveRunnable(RuntimeEnvironment.getApplication(), 720, 1280);
        LSOCameraLive live = liveOnMainLooper(rt);
        List<ZSLayer> added = new ArrayList<>();
        OnAddForeGroundLayerListener l = new OnAddForeGroundLayerListener() {
            @Override public void onSuccess(ZSLayer layer) { added.add(layer); }
            @Override public void onError(String error) { }
        };
        // Both adds share one listener and must finish in call order, since added is compared with
        // the layer list element by element.
        live.addForeGroundLayer(l);
        live.addForeGroundLayer(l);
        assertTrue(added.isEmpty());        // made on the render thread
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(added, live.getForeGroundLayerList());

        // Moving the second layer to index 0 waits for the next frame: the order holds until
        // drainQueues runs the queued move, and then the two layers swap.
        live.setLayerPosition(added.get(1), 0);
        assertEquals(added, live.getForeGroundLayerList());     // applied at the next frame
        rt.drainQueues();
        assertEquals(List.of(added.get(1), added.get(0)), live.getForeGroundLayerList());

        List<String> released = new ArrayList<>();
        // A release reports success after idle(), drops the layer from the list and leaves it
        // marked released.
        live.releaseLayer(added.get(0), new OnReleaseCompletedListener() {
            @Override public void onSuccess() { released.add("ok"); }
            @Override public void onError(String error) { }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("ok"), released);
        assertEquals(List.of(added.get(1)), live.getForeGroundLayerList());
        assertTrue(added.get(0).isReleased());
    }

    @Test
    public void touchOverlaySelectsMovesDeletesAndLeavesLayers() {
        ZSLiveRunnable rt = new ZSLiveRunnable(RuntimeEnvironment.getApplication(), 720, 1280);
        ZSLayer[] layer = new ZSLayer[1];
        // AddForeGroundTask runs directly on the test thread, so the layer exists without any
        // looper or running flag.
        new AddForeGroundTask(rt, new OnAddForeGroundLayerListener() {
            @Override public void onSuccess(ZSLayer l) { layer[0] = l; }
            @Override public void onError(String error) { }
        }).run();
        // A 100 x 100 bitmap, scaled to 200 x 200 and placed at 360, 640, the middle of the 720 x
        // 1280 composition, where the first tap lands.
        layer[0].switchBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), false, null);
        layer[0].tick();
        layer[0].updateTexture();
        layer[0].setScaledValue(200, 200);
        layer[0].setPosition(360, 640);

        LSOCameraLive live = new LSOCameraLive(RuntimeEnvironment.getApplication(), null);
        // Unlike liveOnMainLooper, rt gets no handler and no running flag here.
        ReflectionHelpers.setField(live, "runnable", rt);
        LSOLayerTouchView touch = new LSOLayerTouchView(RuntimeEnvironment.getApplication(), null);
        List<String> calls = new ArrayList<>();
        touch.setOnLayerTouchListener(new LSOLayerTouchView.OnLayerTouchListener() {
            @Override public void onLayerSelected(ZSLayer l) { calls.add("selected " + (l == layer[0])); }
            @Override public void onLayerScaleRotate(ZSLayer l, float w, float h, float r) { calls.add("scale"); }
            @Override public void onLayerMove(ZSLayer l, float x, float y) { calls.add("move " + x + "," + y); }
            @Override public void onMattingChange(ZSLayer l, LSOLayerTouchView.SceneMattingType t, boolean g) { calls.add("matting " + t); }
            @Override public void onLayerDeleted(ZSLayer l) { calls.add("deleted " + (l == layer[0])); }
            @Override public void onLayerOrder(ZSLayer l) { calls.add("order"); }
            @Override public void onFullscreen(ZSLayer l, boolean clk) { calls.add("fullscreen"); }
            @Override public void onLayerEdt(ZSLayer l) { calls.add("edit"); }
            @Override public void onLayerDoubleClick(ZSLayer l) { calls.add("double"); }
            @Override public void onTouchOutSide() { calls.add("outside"); }
            @Override public void onLayerTouchUp(ZSLayer l) { calls.add("up"); }
            @Override public void onLayerMirror(ZSLayer l) { calls.add("mirror"); }
        });
        touch.setTouchPlayer(live, false);
        assertFalse(touch.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 360, 640)));   // not enabled yet
        touch.setTouchEnable(true);

        // A down on the layer selects it, the move shifts it by the finger's 40, 60 so it ends at
        // 400, 700, and the up reports the release; no other callback may fire.
        touch.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 360, 640));
        touch.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, 400, 700));
        touch.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 400, 700));
        assertEquals(List.of("selected true", "move 400.0,700.0", "up"), calls);
        assertEquals(400f, layer[0].getPositionX(), 0.01f);
        assertEquals(700f, layer[0].getPositionY(), 0.01f);

        calls.clear();
        touch.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 600));     // a second tap, no icon shown
        touch.dispatchTouchEvent(event(MotionEvent.ACTION_UP, 300, 600));
        touch.setShowDelIcon(true);
        touch.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 300, 600));     // the delete icon at the corner
        touch.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, 20, 20));
        // The expected calls: the repeated tap at 300, 600 counts as a double click, and the down
        // at 20, 20 deletes the layer and also reports a touch outside.
        assertEquals(List.of("double", "deleted true", "outside"), calls);
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void mattingDefaultsAgreeUnderAllNames() {
        // A plain ZSLayer and an LSOGreenMatting must report the same defaults as LSOColorNative,
        // each under its own getter names.
        ZSLayer plain = new ZSLayer(RuntimeEnvironment.getApplication(), 720, 1280, 720, 1280);
        LSOGreenMatting matting = new LSOGreenMatting();
        assertEquals(LSOColorNative.getDefaultGreenMattingLevel(), plain.getGreenMattingDefaultLevel());
        assertEquals(LSOColorNative.getDefaultGreenMattingLevel(), matting.getGreenMattingDefaultLevel());
        assertEquals(LSOColorNative.getDefaultGreenMattingLevel(), matting.getLevelPercent());
        // The three arrays hold the same eight values in one order: the green, blue and red min
        // and max defaults, then the green min lower and green max upper bounds. Each index
        // therefore compares like with like.
        float[] named = {plain.getMattingGreenMinThresholdDefault(), plain.getMattingGreenMaxThresholdDefault(),
                plain.getMattingBlueMinThresholdDefault(), plain.getMattingBlueMaxThresholdDefault(),
                plain.getMattingRedMinThresholdDefault(), plain.getMattingRedMaxThresholdDefault(),
                plain.getMattingGreenMinThresholdRange().getLower(), plain.getMattingGreenMaxThresholdRange().getUpper()};
        float[] matted = {matting.getMattingGreenMinThreshold(), matting.getMattingGreenMaxThreshold(),
                matting.getMattingBlueMinThreshold(), matting.getMattingBlueMaxThreshold(),
                matting.getMattingRedMinThreshold(), matting.getMattingRedMaxThreshold(),
                matting.getMattingGreenMinThresholdRange().getLower(), matting.getMattingGreenMaxThresholdRange().getUpper()};
        float[] table = {LSOColorNative.getGreenMinThresholdDefault(), LSOColorNative.getGreenMaxThresholdDefault(),
                LSOColorNative.getBlueMinThresholdDefault(), LSOColorNative.getBlueMaxThresholdDefault(),
                LSOColorNative.getRedMinThresholdDefault(), LSOColorNative.getRedMaxThresholdDefault(),
                LSOColorNative.getGreenMinThresholdLower(), LSOColorNative.getGreenMaxThresholdUpper()};
        assertArrayEquals(table, named, 0f);
        assertArrayEquals(table, matted, 0f);
        // The stream view maps its sliders onto 0-150 (min) and 150-250 (max).
        assertEquals(0f, table[6], 0f);
        // table[6] and table[7] are the green min lower bound and the green max upper bound, so
        // they must be the 0 and 250 that end those slider ranges.
        assertEquals(250f, table[7], 0f);
    }
}
