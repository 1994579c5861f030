// Stand-in for the Flutter engine (a host program, not rebuilt): the base Application of a Flutter app.
package io.flutter.app;

import android.app.Application;

public class FlutterApplication extends Application {
}
