package com.valdenor.stream;

import static com.valdenor.android.greenscreen.MainActivityTest.call;
import static com.valdenor.stream.StreamFlutterPluginTest.args;
import static com.valdenor.stream.StreamFlutterPluginTest.dart;
import static com.valdenor.stream.StreamFlutterPluginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import com.ObdeTix.box.OnLayerTextureOutListener;
import com.meicam.effect.sdk.NvsVideoEffect;
import com.valdenor.android.greenscreen.MainActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import kotlin.jvm.functions.Function0;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BeautyBridgeTest {
    static final String BEAUTY = "valdenor.com/live_stream_beauty";
    MainActivity activity;
    FlutterEngine engine;
    Object bridge;

    /** A private field, read as the program holds it (its types are not the tests' to widen). */
    static Object field(Object owner, String name) {
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            } catch (NoSuchFieldException e) {
                // next superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }

    @Before
    public void boot() {
        StreamFlutterPluginTest.dartSide();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        engine = activity.getFlutterEngine();
        bridge = ((Map<?, ?>) field(engine.getDartExecutor(), "handlers")).get(BEAUTY);
    }

    @After
    public void release() {
        DartExecutor.dartListener = null;
    }

    /** A parameter the program set on the Meishe effect (the stand-in keeps them by name). */
    static Object value(NvsVideoEffect effect, String name) {
        return ((Map<?, ?>) field(effect, "mValues")).get(name);
    }

    /** Dart's init; the renderer is built on a worker after 100 ms, which then waits for the camera. Returns its
     * effect. */
    NvsVideoEffect init() {
        assertEquals(java.util.Collections.singletonList(null), call(engine, BEAUTY, "init", null));
        waitFor(() -> field(field(bridge, "mStreamViewFactory"), "mBeautyCallBack") != null);
        return (NvsVideoEffect) field(field(bridge, "mBeautyRender"), "mNvsBeautyEffect");
    }

    @Test
    public void beautyValuesReachTheEffectAsBeautyHelperNamesThem() {
        NvsVideoEffect effect = init();
        assertEquals(0.5, value(effect, "Beauty Whitening"));
        call(engine, BEAUTY, "openBeautySkin", args("open", false));
        assertEquals(false, value(effect, "Beauty Effect"));

        call(engine, BEAUTY, "setFloatBeauty", args("name", "BeautyType.whiten", "value", 0.8));
        call(engine, BEAUTY, "setFloatBeauty", args("name", "BeautyType.big_eye", "value", 0.3));
        assertEquals(0.8, value(effect, "Beauty Whitening"));
        assertEquals(0.3, value(effect, "Face Mesh Eye Size Degree"));
        assertEquals(true, value(effect, "Beauty Effect"));

        call(engine, BEAUTY, "setBoolBeauty", args("name", "BeautyType.sharpen", "value", true));
        assertEquals(true, value(effect, "Default Sharpen Enabled"));
        assertEquals(List.of("notImplemented"), call(engine, BEAUTY, "setBeauty", null));
    }

    @Test
    public void filterIsChosenAndClosed() {
        NvsVideoEffect effect = init();
        call(engine, BEAUTY, "setFloatFilter", args("name", "mitao", "value", 0.6));
        assertEquals("assets:/beauty/lut/honey_peach.mslut", value(effect, "Lut Data File Path"));
        assertEquals(0.6, value(effect, "Lut Intensity"));

        call(engine, BEAUTY, "closeBeautyFilter", null);
        assertNull(value(effect, "Lut Data File Path"));
        assertEquals(0.0, value(effect, "Lut Intensity"));
    }

    /** The camera layer's texture listener, as the bridge installs it once the camera runs. The camera starts
     * behind the compositing licence, which refuses: the test begins behind it, with the factory's pending call. */
    OnLayerTextureOutListener cameraListener() {
        init();
        activity.createPlatformView(StreamFlutterPlugin.STREAM_VIEW_TYPE, 1, Map.of("id", "123"));
        Object factory = field(bridge, "mStreamViewFactory");
        Object cameraLive = field(field(factory, "streamView"), "mCameraLive");
        ((Function0<?>) field(factory, "mBeautyCallBack")).invoke();
        waitFor(() -> field(cameraLive, "textureOutListener") != null);
        return (OnLayerTextureOutListener) field(cameraLive, "textureOutListener");
    }

    @Test
    public void framesPassThroughWithoutTheMeisheLicence() {
        OnLayerTextureOutListener listener = cameraListener();
        // -1 keeps the camera's own texture: the refused licence left the renderer without a render core
        assertEquals(-1, listener.textureProcessOnGPU(7, 64, 64));
        // and the shape packages, each behind its own licence, were not installed
        NvsVideoEffect effect = (NvsVideoEffect) field(field(bridge, "mBeautyRender"), "mNvsBeautyEffect");
        assertEquals("", value(effect, "Face Mesh Face Size Custom Package Id"));
        listener.onReleaseOnGPU();
    }

    /** What reached Dart about faces (the page channel carries other calls too). */
    static List<String> faces() {
        return dart.stream().filter(c -> c.contains("detectFaces")).collect(java.util.stream.Collectors.toList());
    }

    @Test
    public void runFaceDetectDecidesWhetherDetectFacesIsSent() throws Exception {
        OnLayerTextureOutListener listener = cameraListener();
        Field renderTime = bridge.getClass().getDeclaredField("renderTime");
        renderTime.setAccessible(true);

        renderTime.setLong(bridge, 0); // the last check was over 5 s ago
        listener.textureProcessOnGPU(7, 64, 64);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(), faces());

        call(engine, BEAUTY, "runFaceDetect", args("run", true));
        renderTime.setLong(bridge, 0);
        listener.textureProcessOnGPU(7, 64, 64);
        waitFor(() -> !faces().isEmpty());
        assertEquals(List.of("valdenor.com/page_channel detectFaces {hasFace=false}"), faces());
    }
}
