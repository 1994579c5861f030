// Stand-in for the Flutter engine (a host program, not rebuilt): there is no Dart snapshot to load.
package io.flutter.embedding.engine.loader;

import android.content.Context;

public class FlutterLoader {
    public void startInitialization(Context applicationContext) {
    }
}
