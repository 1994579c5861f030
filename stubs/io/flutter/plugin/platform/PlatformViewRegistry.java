// Stand-in for the Flutter engine (a host program, not rebuilt): view factories by view type; Dart creates views here.
package io.flutter.plugin.platform;

import android.content.Context;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformViewRegistry {
    private final Map<String, PlatformViewFactory> factories = new ConcurrentHashMap<>();

    public boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory) {
        return factories.putIfAbsent(viewTypeId, factory) == null;
    }

    /** Dart's side: create the view of a registered type, as a platform-view widget would. */
    public PlatformView createView(Context context, String viewTypeId, int viewId, Object args) {
        PlatformViewFactory factory = factories.get(viewTypeId);
        if (factory == null) {
            throw new IllegalStateException("no view factory registered for " + viewTypeId);
        }
        return factory.create(context, viewId, args);
    }
}
