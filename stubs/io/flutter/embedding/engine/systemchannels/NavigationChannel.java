// Stand-in for the Flutter engine (a host program, not rebuilt): the initial route names the engine's UI.
package io.flutter.embedding.engine.systemchannels;

import io.flutter.embedding.engine.dart.DartExecutor;

public class NavigationChannel {
    private final DartExecutor dartExecutor;

    public NavigationChannel(DartExecutor dartExecutor) {
        this.dartExecutor = dartExecutor;
    }

    public void setInitialRoute(String initialRoute) {
        dartExecutor.setInitialRoute(initialRoute);
    }
}
