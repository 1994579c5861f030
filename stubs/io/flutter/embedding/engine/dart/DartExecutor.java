// Stand-in for the Flutter engine (a host program, not rebuilt). DartExecutor is the engine's messenger: it routes
// channel traffic by channel name. Its "Dart side" members let the example and the tests do Dart's part: call a
// method and get the reply, listen on an event channel, and receive what the platform invokes on Dart.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DartExecutor implements BinaryMessenger {
    /** What reaches Dart from the platform: an invokeMethod call or an event on a listened channel. */
    public interface DartListener {
        void onInvoke(DartExecutor engine, String channel, String method, Object arguments);

        void onEvent(DartExecutor engine, String channel, Object event);
    }

    /** Dart's side, shared by every engine (the main one and those made for float windows). */
    public static volatile DartListener dartListener;

    private final Map<String, MethodChannel.MethodCallHandler> handlers = new ConcurrentHashMap<>();
    private final Map<String, EventChannel.StreamHandler> streams = new ConcurrentHashMap<>();
    private volatile String initialRoute = "/";

    public void executeDartEntrypoint(DartEntrypoint entrypoint) {
    }

    public BinaryMessenger getBinaryMessenger() {
        return this;
    }

    public String getInitialRoute() {
        return initialRoute;
    }

    public void setInitialRoute(String route) {
        initialRoute = route;
    }

    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    public void setStreamHandler(String channel, EventChannel.StreamHandler handler) {
        if (handler == null) {
            streams.remove(channel);
        } else {
            streams.put(channel, handler);
        }
    }

    public void toDart(String channel, String method, Object arguments) {
        DartListener listener = dartListener;
        if (listener != null) {
            listener.onInvoke(this, channel, method, arguments);
        }
    }

    /**
     * Dart's side: call a method on a channel; without a handler the reply is notImplemented, and a handler that
     * throws is answered with an error, as in Flutter.
     */
    public void callMethod(String channel, String method, Object arguments, MethodChannel.Result reply) {
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            try {
                handler.onMethodCall(new MethodCall(method, arguments), reply);
            } catch (RuntimeException e) {
                reply.error("error", e.getMessage(), null);
            }
        }
    }

    /** Dart's side: listen on an event channel; its events go to the dart listener. False if nothing serves it. */
    public boolean listen(String channel, Object arguments) {
        EventChannel.StreamHandler handler = streams.get(channel);
        if (handler == null) {
            return false;
        }
        handler.onListen(arguments, event -> {
            DartListener listener = dartListener;
            if (listener != null) {
                listener.onEvent(this, channel, event);
            }
        });
        return true;
    }

    public static class DartEntrypoint {
        public static DartEntrypoint createDefault() {
            return new DartEntrypoint();
        }
    }
}
