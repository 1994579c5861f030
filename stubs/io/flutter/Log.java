// Stand-in for the Flutter engine (a host program, not rebuilt): io.flutter.Log, the members this tree calls.
package io.flutter;

public final class Log {
    private Log() {}

    public static void e(String tag, String message) {
        android.util.Log.e(tag, message);
    }
}
