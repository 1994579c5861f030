package com.valdenor.tts_flutter;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.dart.DartExecutor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Dart's side of the event channels in these tests: listens, records each event, waits for one by name. */
public final class DartEvents implements DartExecutor.DartListener {
    private final List<Object[]> events = new CopyOnWriteArrayList<>();
    private int next;

    public static DartEvents listen(FlutterEngine engine, String... channels) {
        DartEvents dart = new DartEvents();
        DartExecutor.dartListener = dart;
        for (String channel : channels) {
            dart.also(engine, channel);
        }
        return dart;
    }

    public void also(FlutterEngine engine, String channel) {
        idle();
        assertTrue(channel, engine.getDartExecutor().listen(channel, null));
    }

    @Override
    public void onInvoke(DartExecutor engine, String channel, String method, Object arguments) {
    }

    @Override
    public void onEvent(DartExecutor engine, String channel, Object event) {
        events.add(new Object[] {channel, event});
    }

    /** Runs the main looper until an event named {@code name} arrives on the channel (after the last one awaited). */
    @SuppressWarnings("unchecked")
    public Map<String, Object> await(String channel, String name) {
        long deadline = System.currentTimeMillis() + 20_000;
        while (System.currentTimeMillis() < deadline) {
            idle();
            for (int i = next; i < events.size(); i++) {
                Map<String, Object> event = (Map<String, Object>) events.get(i)[1];
                if (channel.equals(events.get(i)[0]) && name.equals(event.get("event"))) {
                    next = i + 1;
                    return event;
                }
            }
            pause(10);
        }
        throw new AssertionError("no " + name + " on " + channel + "; got " + all(channel));
    }

    /** Every event on the channel so far, after running the main looper for ms milliseconds. */
    @SuppressWarnings("unchecked")
    public List<Map<String, Object>> all(String channel, long ms) {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; pause(10)) {
            idle();
        }
        return all(channel);
    }

    @SuppressWarnings("unchecked")
    private List<Map<String, Object>> all(String channel) {
        idle();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Object[] e : events) {
            if (channel.equals(e[0])) {
                list.add((Map<String, Object>) e[1]);
            }
        }
        return list;
    }

    /** The reply of an answer given later (from a worker), after running the main looper until it came. */
    public static Object reply(List<Object> replies) {
        for (long end = System.currentTimeMillis() + 20_000; replies.isEmpty() && System.currentTimeMillis() < end; pause(10)) {
            idle();
        }
        if (replies.isEmpty()) {
            throw new AssertionError("no reply");
        }
        return replies.get(0);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pause(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
