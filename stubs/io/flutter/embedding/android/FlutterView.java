// Stand-in for the Flutter engine (a host program, not rebuilt): a view that shows an engine's UI (nothing is drawn).
package io.flutter.embedding.android;

import android.content.Context;
import android.widget.FrameLayout;
import io.flutter.embedding.engine.FlutterEngine;

public class FlutterView extends FrameLayout {
    private FlutterEngine attachedEngine;

    public FlutterView(Context context, FlutterTextureView textureView) {
        super(context);
        addView(textureView);
    }

    public void attachToFlutterEngine(FlutterEngine flutterEngine) {
        attachedEngine = flutterEngine;
    }

    public void detachFromFlutterEngine() {
        attachedEngine = null;
    }
}
