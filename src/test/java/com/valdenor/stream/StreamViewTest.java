package com.valdenor.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.ViewGroup;
import android.widget.TextView;
import com.oldun.login.R;
import com.valdenor.android.greenscreen.MainActivity;
import com.valdenor.stream.view.StreamView;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StreamViewTest {
    MainActivity activity;

    @Before
    public void boot() {
        StreamFlutterPluginTest.dartSide();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void release() {
        DartExecutor.dartListener = null;
    }

    /** The display hands the view its surface, as a device does once the view is shown. */
    static void showSurface(android.view.View root) {
        if (root instanceof TextureView) {
            ((TextureView) root).getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1080, 1920);
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) showSurface(((ViewGroup) root).getChildAt(i));
        }
    }

    /** The camera starts behind the compositing licence, whose refusal (1204) ends in the dialog; its button closes
     * the page through the page channel. */
    @Test
    public void viewFromTheRegistryEndsInTheLicenceDialog() {
        StreamView view = (StreamView) activity.createPlatformView(StreamFlutterPlugin.STREAM_VIEW_TYPE, 1, Map.of("id", "123"));
        showSurface(view.getView());
        StreamFlutterPluginTest.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("证书过期，请联系客服解决", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        assertFalse(view.isRunning());

        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals(List.of("valdenor.com/page_channel finishPage null"), StreamFlutterPluginTest.dart);
    }
}
