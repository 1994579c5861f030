// Stand-in for the Flutter engine (a host program, not rebuilt): the activity that hosts a Flutter UI. It makes
// the engine, lets the app configure it, attaches the plugins to itself, hands on activity results and delivers
// its lifecycle events to observers. Its content is a frame that holds the platform views Dart creates.
package io.flutter.embedding.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Lifecycling;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.platform.PlatformView;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Unlike Flutter's activity, this one draws no Flutter UI: its content is a bare frame to which
 * createPlatformView adds native views, and it makes its own engine and destroys it again in
 * onDestroy.
 */
public class FlutterActivity extends Activity implements LifecycleOwner {
    private final ActivityLifecycle lifecycle = new ActivityLifecycle();
    private FlutterEngine flutterEngine;
    private ActivityPluginBinding activityBinding;
    private FrameLayout content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        content = new FrameLayout(this);
        setContentView(content);
        flutterEngine = new FlutterEngine(this);
        configureFlutterEngine(flutterEngine);
        activityBinding = flutterEngine.getPlugins().attachToActivity(this);
        lifecycle.moveTo(Lifecycle.Event.ON_CREATE);
    }

    /**
     * Empty here, whereas Flutter's version registers the app's generated plugins on the engine.
     */
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    /** Dart's side: create a platform view of a registered type and show it, as a platform-view widget does. */
    public PlatformView createPlatformView(String viewType, int viewId, Object args) {
        PlatformView view = flutterEngine.getPlatformViewRegistry().createView(this, viewType, viewId, args);
        content.addView(view.getView());
        view.onFlutterViewAttached(content);
        return view;
    }

    @Override
    public Lifecycle getLifecycle() {
        return lifecycle;
    }

    @Override
    protected void onStart() {
        super.onStart();
        lifecycle.moveTo(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycle.moveTo(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        lifecycle.moveTo(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        lifecycle.moveTo(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        lifecycle.moveTo(Lifecycle.Event.ON_DESTROY);
        flutterEngine.getPlugins().detachFromActivity();
        flutterEngine.destroy();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        activityBinding.onActivityResult(requestCode, resultCode, data);
    }

    private final class ActivityLifecycle extends Lifecycle {
        private final Map<LifecycleObserver, LifecycleEventObserver> observers = new ConcurrentHashMap<>();
        private volatile State state = State.INITIALIZED;

        void moveTo(Event event) {
            state = event.getTargetState();
            for (LifecycleEventObserver observer : observers.values()) {
                observer.onStateChanged(FlutterActivity.this, event);
            }
        }

        @Override
        public void addObserver(LifecycleObserver observer) {
            // Unlike androidx's LifecycleRegistry, a new observer is not caught up to the current
            // state, and observers hear events in no set order.
            observers.put(observer, Lifecycling.lifecycleEventObserver(observer));
        }

        @Override
        public void removeObserver(LifecycleObserver observer) {
            observers.remove(observer);
        }

        @Override
        public State getCurrentState() {
            return state;
        }
    }
}
