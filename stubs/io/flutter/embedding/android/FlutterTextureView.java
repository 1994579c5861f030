// Stand-in for the Flutter engine (a host program, not rebuilt): the surface a Flutter UI draws on.
package io.flutter.embedding.android;

import android.content.Context;
import android.view.TextureView;

public class FlutterTextureView extends TextureView {
    public FlutterTextureView(Context context) {
        super(context);
    }
}
