/*
 * Robolectric tests that drive the live composition engine, its layers and its preview view
 * without drawing a frame. Fixture helpers write a blank PNG, raw bytes or a fake video into the
 * app cache, and register the video's metadata and player timing with the Robolectric shadows by
 * file path. Most tests give the engine a handler whose draw request does nothing, so queued tasks
 * run only when a test idles the main looper. idleUntil also moves the looper clock forward, so
 * delayed player callbacks come due. Listener callbacks land in events in the order they arrive,
 * and each test asserts that sequence.
 */
package com.ObdeTix.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.os.Looper;
import android.util.Base64;
import android.view.TextureView;

import com.lansosdk.box.LSOCameraLive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The live engine behind its licence check. A started composition stops at the check of its first
 * frame with error 1204; the rules of layers, tasks and sources are driven here without frames.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveEngineTest {
    /**
     * The Robolectric application; its cache directory holds every fixture file written below.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit builds a new instance for each test, so this list starts empty in every test and holds
     * only that test's callbacks.
     */
    private final List<String> events = new ArrayList<>();
    private String png;

    @Before
    public void files() throws Exception {
        // The 64 x 32 size shows up again in the switch test, as the reported "64x32" and as the
        // layer's scale width of 64.
        png = picture("bg.png", 64, 32);
    }

    /**
     * Writes a fully transparent ARGB image of the given size as a PNG through desktop ImageIO,
     * which works because the tests run on the JVM. An existing file of the same name is
     * overwritten.
     */
    private String picture(String name, int w, int h) throws Exception {
        File f = new File(context.getCacheDir(), name);
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB), "png", f);
        return f.getAbsolutePath();
    }

    /**
     * Writes the bytes as they are; try-with-resources closes the stream even if the write throws.
     */
    private String file(String name, byte[] data) throws Exception {
        File f = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f.getAbsolutePath();
    }

    /** A video file the player and the metadata reader know: 1280 x 720, 5 s, prepared after 50 ms. */
    private String video(String name) throws Exception {
        // The 16 bytes are never read as video: both shadows answer by path, so only the
        // registrations below give the file its size and timing.
        String path = file(name, new byte[16]);
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1280");
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "720");
        // The player shadow matches on the same DataSource built from the path, which is also how
        // addException later makes one file fail.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(5000, 50));
        return path;
    }

    /**
     * Each turn moves the main looper clock forward 20 ms and then sleeps 5 ms so worker threads
     * can run. A prepare delayed by 50 ms therefore fires on the third turn (20, 40, 60 ms). A
     * timeout does not fail anything, so callers must assert afterwards; an interrupt also ends
     * the wait early.
     */
    private static void idleUntil(BooleanSupplier done, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
        }
        // One last idle runs whatever became due on the final turn.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** An engine whose render thread is the test's main looper: its tasks run there, no frame is drawn. */
    private ZSLiveRunnable engineOnMainLooper(int w, int h) {
        ZSLiveRunnable rt = new ZSLiveRunnable(context, w, h);
        // The do-nothing requestDraw keeps the tasks queued by the engine from starting a frame;
        // only the tasks themselves run when the looper is idled.
        rt.handler = new LiveHandler(rt, rt) {
            @Override
            public void requestDraw() {
            }
        };
        // start() is never called on this engine, so the running flag is set directly.
        rt.running.set(true);
        return rt;
    }

    /**
     * Records "<tag> ok bitmap" or "<tag> ok video" from the layer's own kind, or "<tag> error"
     * with the message dropped, so one list can show the order of results across several calls.
     */
    private OnAddLayerResultListener bgListener(String tag) {
        return new OnAddLayerResultListener() {
            public void onSuccess(LSOCamLayer layer) {
                events.add(tag + " ok " + (layer.isBitmapLayer() ? "bitmap" : "video"));
            }

            public void onError(String e) {
                events.add(tag + " error");
            }
        };
    }

    @Test
    public void startedCompositionReports1204ThenReleasesItsLayers() {
        // Registers a front-facing camera at index 0 with a 270 degree orientation, so the engine
        // has a front camera to open.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        info.orientation = 270;
        ShadowCamera.addCameraInfo(0, info);
        // Unlike the other tests, this engine keeps its own render thread, which start() creates.
        ZSLiveRunnable rt = new ZSLiveRunnable(context, 720, 1280);
        rt.setFrontCamera(true);
        List<Integer> errors = new ArrayList<>();
        rt.setOnObdeTixErrorListener(errors::add);
        // Queued before the render thread exists: run on its first frame.
        rt.setBackGroundBitmapPath(png, bgListener("bg"));

        assertTrue(rt.start());
        assertTrue(CameraPermission.granted.get());
        // Waits up to 5 s for both the error report and the engine stopping; the error alone can
        // come before the shutdown ends.
        idleUntil(() -> !errors.isEmpty() && !rt.isRunning(), 5000);

        assertEquals(List.of(1204), errors);
        assertFalse(rt.isRunning());
        // The background queued before start still succeeded, so the first frame ran its queued
        // tasks before the check stopped the engine.
        assertEquals(List.of("bg ok bitmap"), events);
        // After the stop, the background layer is released and both layer managers are empty.
        assertTrue(rt.getBackGroundLayer().isReleased());
        assertTrue(rt.backGroundManager.getLayers().isEmpty());
        assertTrue(rt.overLayManager.getLayers().isEmpty());
    }

    @Test
    public void backgroundVideoSwitchesInOncePreparedAndTheCameraIsReady() throws Exception {
        ZSLiveRunnable rt = engineOnMainLooper(720, 1280);
        rt.setBackGroundBitmapPath(png, bgListener("picture"));
        // Idling runs the queued task, so the picture is the current background before the video
        // is requested.
        shadowOf(Looper.getMainLooper()).idle();
        LSOCamLayer picture = rt.getBackGroundLayer();

        // With the camera not ready, a prepared video stays pending instead of replacing the
        // picture.
        CameraPermission.ready.set(false);
        rt.setBackGroundVideoPath(video("bg.mp4"), 0.5f, true, bgListener("video"));
        shadowOf(Looper.getMainLooper()).idle();
        VideoBackGroundLayer pending = rt.pendingBackGroundLayer;
        assertNotNull(pending);
        // The prepare comes 50 ms after the data source is set, so the looper clock has to move
        // forward before the switch can happen.
        idleUntil(pending::isPrepared, 2000);
        rt.prepareLayers();
        assertSame(picture, rt.getBackGroundLayer());

        CameraPermission.ready.set(true);
        // Once the camera is ready, the switch releases the picture, leaves the video as the only
        // background layer and starts its player.
        rt.prepareLayers();
        assertSame(pending, rt.getBackGroundLayer());
        assertTrue(picture.isReleased());
        assertEquals(List.of(pending), rt.backGroundManager.getLayers());
        assertEquals(ShadowMediaPlayer.State.STARTED, ((ShadowMediaPlayer) Shadow.extract(pending.getMediaPlayer())).getState());
        assertEquals(List.of("picture ok bitmap", "video ok video"), events);

        String broken = video("broken.mp4");
        // Setting this data source now throws, so the new background fails while the video already
        // shown stays in place and nothing is left pending.
        ShadowMediaPlayer.addException(DataSource.toDataSource(broken), new java.io.IOException("no decoder"));
        rt.setBackGroundVideoPath(broken, 1f, true, bgListener("broken"));
        shadowOf(Looper.getMainLooper()).idle();
        rt.prepareLayers();
        assertEquals("broken error", events.get(2));
        assertSame(pending, rt.getBackGroundLayer());
        assertNull(rt.pendingBackGroundLayer);

        // Removal runs as a task, so the looper is idled before the checks; the video player ends
        // in END, which means it was released.
        rt.removeBackGroundLayer();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(rt.getBackGroundLayer());
        assertTrue(pending.isReleased());
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(pending.getMediaPlayer())).getState());
    }

    @Test
    public void layerSwitchDispatchesOnTheSourceTypeAndReleasesTheInputItReplaces() throws Exception {
        ZSLayer layer = new ZSLayer(context, 720, 1280, 360, 640);
        OnSwitchStatusListener l = new OnSwitchStatusListener() {
            public void onSuccess(ZSLayer layer, int w, int h) {
                events.add(w + "x" + h);
            }

            public void onError(String e) {
                events.add("error");
            }
        };
        // A picture needs a tick and then updateTexture before its size is reported.
        layer.switchPath(png, l);
        layer.tick();
        layer.updateTexture();
        // A picture smaller than a quarter of the composition keeps its own size.
        assertEquals(64f, layer.getScaleWidth(), 0f);

        // The gif's bytes are decoded from Base64 into a file; the listener then reports its size
        // as 1 x 1, and only updateTexture is needed for that.
        String gif = file("a.gif", Base64.decode("R0lGODlhAQABAIAAAAAAAP///yH5BAEAAAAALAAAAAABAAEAAAIBRAA7", 0));
        layer.switchPath(gif, l);
        layer.updateTexture();
        assertEquals(List.of("64x32", "1x1"), events);

        layer.switchPath(video("fg.mp4"), l);
        layer.tick();
        // The input and its player are read after the first tick, because the input can be removed
        // from the layer later in this test.
        VideoInput input = layer.videoInput;
        MediaPlayer player = input.player;
        // Once the input marks itself for removal, the next tick drops it from the layer.
        idleUntil(input::isPendingRemoval, 2000);
        layer.tick();
        assertNull(layer.videoInput);
        layer.updateTexture();
        // No frame has come from the player yet: the gif still shows and nothing is reported.
        assertEquals(2, events.size());

        layer.releaseLayer();
        // The player captured before the input was dropped is in END after the layer is released.
        assertEquals(ShadowMediaPlayer.State.END, ((ShadowMediaPlayer) Shadow.extract(player)).getState());
        assertTrue(layer.isReleased());
    }

    @Test
    public void resumeIsDeliveredWhenTheSurfaceCameBackBeforeIt() {
        LSOCameraLive live = new LSOCameraLive(context, null);
        int w = context.getResources().getDisplayMetrics().widthPixels;
        int h = context.getResources().getDisplayMetrics().heightPixels;
        // The full-screen setup puts a TextureView as the first child; the test then calls its
        // surface listener by hand in place of a real surface.
        live.onCreateFullScreen(() -> { });
        TextureView.SurfaceTextureListener surface = ((TextureView) live.getChildAt(0)).getSurfaceTextureListener();
        SurfaceTexture texture = new SurfaceTexture(1);
        // The view is not exactly the composition's aspect (the composition is rounded to 16).
        assertTrue(h % 16 != 0);
        // The order is: surface available, pause, surface destroyed, surface available again, and
        // only then resume.
        surface.onSurfaceTextureAvailable(texture, w, h);
        live.onPause();
        surface.onSurfaceTextureDestroyed(texture);
        surface.onSurfaceTextureAvailable(texture, w, h);
        // The callback must have run when onResumeAsync returns, because nothing idles the looper
        // before the assert.
        live.onResumeAsync(() -> events.add("resumed"));
        assertEquals(List.of("resumed"), events);
    }

    @Test
    public void dataOutSizesKeepTheCompositionAspectAndCropToTheDataSize() {
        // The engine gets a 1080 x 2340 composition and asks for 720P NV21 output with no
        // listener.
        ZSLiveRunnable rt = new ZSLiveRunnable(context, 1080, 2340);
        rt.setOnPlayerDataOutListener(LSODataFormatType.NV21, LSODataSizeType.TYPE_720P, null);
        rt.computeOutputSize();
        // Scaling the width from 1080 to 720 is a factor of 2/3, so the height becomes 2340 x 2/3
        // = 1560 and the output keeps the composition's aspect. The data size is then cropped to
        // 720 x 1280.
        assertEquals(List.of(720, 1560, 720, 1280), List.of(rt.outWidth, rt.outHeight, rt.dataWidth, rt.dataHeight));
    }
}
