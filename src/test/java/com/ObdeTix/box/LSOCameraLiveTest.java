package com.ObdeTix.box;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.TextureView;
import android.widget.FrameLayout;

import com.ObdeTix.box.decoder.LSONativeGifDecoder;
import com.lansosdk.box.LSOCameraLive;
import com.lansosdk.box.LSOLayerTouchView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

/** The façade's jobs behind the licence check, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LSOCameraLiveTest {

    private static void idle(long ms) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        Thread.sleep(ms);
    }

    @Test
    public void startedCompositionReportsExpiredLicence1204AndStops() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LSOCameraLive live = new LSOCameraLive(activity);
        activity.setContentView(live, new FrameLayout.LayoutParams(720, 1280));

        List<String> created = new ArrayList<>();
        live.onCreateFullScreen(() -> created.add("created"));
        // What the window compositor does on a device: hand the TextureView its surface.
        TextureView view = (TextureView) live.getChildAt(0);
        view.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 1280);
        idle(10);
        assertEquals(List.of("created"), created);

        List<Integer> errors = new ArrayList<>();
        live.setOnObdeTixErrorListener(errors::add);
        live.setFrameRate(25);
        assertTrue(live.start(false));
        for (int i = 0; i < 250 && errors.isEmpty(); i++) idle(20);
        assertEquals(List.of(1204), errors);
        for (int i = 0; i < 100 && live.isRunning(); i++) idle(20);
        assertFalse(live.isRunning());
        live.onDestroy();
    }

    @Test
    public void layerJobsRefuseWhileNotRunning() throws Exception {
        LSOCameraLive live = new LSOCameraLive(RuntimeEnvironment.getApplication());
        List<String> errors = new ArrayList<>();
        OnAddLayerResultListener bg = new OnAddLayerResultListener() {
            @Override public void onSuccess(LSOCamLayer layer) { errors.add("added"); }
            @Override public void onError(String error) { errors.add(error); }
        };
        live.setBackGroundPath("/no/such/file.png", 1f, bg);
        File picture = File.createTempFile("lso_bg", ".png");
        live.setBackGroundPath(picture.getPath(), 1f, bg);
        live.addForeGroundLayer(new OnAddForeGroundLayerListener() {
            @Override public void onSuccess(ZSLayer layer) { errors.add("added"); }
            @Override public void onError(String error) { errors.add("fg"); }
        });
        assertEquals(3, errors.size());
        assertTrue(errors.get(0).contains("not exist"));
        assertTrue(errors.get(1).contains("not running"));
        assertEquals("fg", errors.get(2));
        assertFalse(live.start(false));     // no composition size yet: onCreateFullScreen comes first
        assertTrue(live.getForeGroundLayerList().isEmpty());
    }

    @Test
    public void foregroundLayersAreAddedReorderedListedAndReleased() {
        ZSLiveRunnable rt = new ZSLiveRunnable(RuntimeEnvironment.getApplication(), 720, 1280);
        LSOCameraLive live = new LSOCameraLive(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setField(live, "runnable", rt);
        List<ZSLayer> added = new ArrayList<>();
        OnAddForeGroundLayerListener l = new OnAddForeGroundLayerListener() {
            @Override public void onSuccess(ZSLayer layer) { added.add(layer); }
            @Override public void onError(String error) { }
        };
        new AddForeGroundTask(rt, l).run();
        new AddForeGroundTask(rt, l).run();
        assertEquals(added, live.getForeGroundLayerList());

        live.setLayerPosition(added.get(1), 0);
        assertEquals(added, live.getForeGroundLayerList());     // applied at the next frame
        rt.drainQueues();
        assertEquals(List.of(added.get(1), added.get(0)), live.getForeGroundLayerList());

        List<String> released = new ArrayList<>();
        new ReleaseTask(rt, added.get(0), new OnReleaseCompletedListener() {
            @Override public void onSuccess() { released.add("ok"); }
            @Override public void onError(String error) { }
        }).run();
        assertEquals(List.of("ok"), released);
        assertEquals(List.of(added.get(1)), live.getForeGroundLayerList());
        assertTrue(added.get(0).isReleased());
    }

    @Test
    public void touchOverlaySelectsMovesDeletesAndLeavesLayers() {
        ZSLiveRunnable rt = new ZSLiveRunnable(RuntimeEnvironment.getApplication(), 720, 1280);
        ZSLayer[] layer = new ZSLayer[1];
        new AddForeGroundTask(rt, new OnAddForeGroundLayerListener() {
            @Override public void onSuccess(ZSLayer l) { layer[0] = l; }
            @Override public void onError(String error) { }
        }).run();
        layer[0].switchBitmap(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888), false, null);
        layer[0].tick();
        layer[0].updateTexture();
        layer[0].setScaledValue(200, 200);
        layer[0].setPosition(360, 640);

        LSOCameraLive live = new LSOCameraLive(RuntimeEnvironment.getApplication());
        ReflectionHelpers.setField(live, "runnable", rt);
        LSOLayerTouchView touch = new LSOLayerTouchView(RuntimeEnvironment.getApplication());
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
        assertEquals(List.of("double", "deleted true", "outside"), calls);
    }

    private static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    @Test
    public void mattingDefaultsAgreeUnderAllNamesAndThresholdsStayPerLayer() {
        ZSLayer plain = new ZSLayer(RuntimeEnvironment.getApplication(), 720, 1280, 720, 1280);
        LSOGreenMatting matting = new LSOGreenMatting();
        assertEquals(LSOColorNative.getDefaultGreenMattingLevel(), plain.getGreenMattingDefaultLevel());
        assertEquals(LSOColorNative.getDefaultGreenMattingLevel(), matting.getGreenMattingDefaultLevel());
        assertEquals(LSOColorNative.getDefaultGreenMattingLevel(), matting.getLevelPercent());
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
        assertEquals(250f, table[7], 0f);

        ZSLayer a = new ZSLayer(RuntimeEnvironment.getApplication(), 720, 1280, 720, 1280);
        ZSLayer b = new ZSLayer(RuntimeEnvironment.getApplication(), 720, 1280, 720, 1280);
        a.setGreenMattingType(LSOGreenMattingType.GREEN_MATTING);
        b.setGreenMattingType(LSOGreenMattingType.GREEN_MATTING);
        a.setMattingGreenMinThreshold(75f);
        a.setMattingGreenMaxThreshold(200f);
        assertTrue(a.isGreenMatting());
        assertEquals(75f, a.getMattingGreenMinThreshold(), 0f);
        assertEquals(200f, a.getMattingGreenMaxThreshold(), 0f);
        assertEquals(table[0], b.getMattingGreenMinThreshold(), 0f);
    }

    @Test
    public void mattingPassKeysIntoItsOwnTextureOnlyWhenATypeIsSet() {
        long handle = LSOColorNative.setupModel();
        LSOColorNative.setGreenMattingType(handle, LSOGreenMattingType.NONE.value());
        assertEquals(42, LSOColorNative.mattingOneFrame(handle, 64, 64, 42));
        LSOColorNative.setGreenMattingType(handle, LSOGreenMattingType.GREEN_MATTING.value());
        assertNotEquals(42, LSOColorNative.mattingOneFrame(handle, 64, 64, 42));
        LSOColorNative.releaseModelOnGPU(handle);
    }

    @Test
    public void gifDecoderComposesFramesWithTransparencyAndLoops() throws Exception {
        // 2 x 2, two frames: red green / blue white for 50 ms, then index 3 transparent for 120 ms.
        byte[] gif = Base64.decode("R0lGODlhAgACAIEAAP8AAAD/AAAA/////yH5BAAFAAAALAAAAAACAAIAAAIDRKgVACH5BAEMAAMALAAAAAACAAIAAAID1DgUADs=", 0);
        File file = File.createTempFile("lso_bg", ".gif");
        Files.write(file.toPath(), gif);
        long handle = LSONativeGifDecoder.openFile(file.getPath());
        assertNotEquals(0, handle);
        assertEquals(2, LSONativeGifDecoder.getWidth(handle));
        assertEquals(2, LSONativeGifDecoder.getFrameCount(handle));
        int[] px = new int[4];
        assertEquals(50, LSONativeGifDecoder.readNextFrame(handle, px));
        assertArrayEquals(new int[]{0xffff0000, 0xff00ff00, 0xff0000ff, 0xffffffff}, px);
        assertEquals(120, LSONativeGifDecoder.readNextFrame(handle, px));
        assertArrayEquals(new int[]{0xff0000ff, 0xff00ff00, 0xff0000ff, 0xffff0000}, px);
        assertEquals(50, LSONativeGifDecoder.readNextFrame(handle, px));
        assertEquals(0xffff0000, px[0]);
        LSONativeGifDecoder.close(handle);
        assertEquals(-1, LSONativeGifDecoder.readNextFrame(handle, px));

        File notGif = File.createTempFile("lso_bg", ".gif");
        Files.write(notGif.toPath(), "GIF? no".getBytes());
        assertEquals(0, LSONativeGifDecoder.openFile(notGif.getPath()));
    }
}
