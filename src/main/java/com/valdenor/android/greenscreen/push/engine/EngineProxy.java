/*
 * Holds one process-wide live-push session: it connects and disconnects through a transport,
 * reports status to a single listener, and keeps audio tracks keyed by an integer id.
 * initLivePusher sets the listener and a fresh transport; startCustomVideoPush then starts the
 * connect from the main thread and sets the pushing flag when the transport answers. Stopping or
 * destroying stops every track and drops the transport, so callbacks from an older connection find
 * a different transport and are ignored. Microphone and silent settings are only stored here for
 * callers to read back.
 */
package com.valdenor.android.greenscreen.push.engine;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.valdenor.android.greenscreen.push.listener.PlayCompleteListener;
import com.valdenor.android.greenscreen.push.listener.PushListener;
import com.valdenor.android.greenscreen.push.model.PushStatus;
import com.valdenor.android.greenscreen.push.transport.AudioPlayout;
import com.valdenor.android.greenscreen.push.transport.PushTransport;
import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The live pusher: push state (microphone, silent mode), the audio files mixed into the push by stream id, and the
 * status callbacks. Network and playout go through the transport; the playout stand-in has no volumes.
 */
public class EngineProxy implements IEngine {

    private static final EngineProxy INSTANCE = new EngineProxy();

    public static EngineProxy getInstance() {
        return INSTANCE;
    }

    /**
     * Track completions and the missing-file result are delivered through this handler, and the
     * connect call is started from it.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, AudioPlayout.Track> streams = new ConcurrentHashMap<>();
    private final AudioPlayout playout = new AudioPlayout();
    private PushListener pushListener;
    private PushTransport transport;
    /**
     * Written both by callers and by the connect callbacks, so kept volatile.
     */
    private volatile boolean pushing;
    private volatile boolean connecting;
    private boolean useMic = true;
    private boolean openSilent = false;
    private int microphoneVolume = 100;

    private EngineProxy() {
    }

    public void initialize(Activity activity) {
    }

    public boolean isUseMic() {
        return useMic;
    }

    public void setUseMic(boolean useMic) {
        this.useMic = useMic;
    }

    public boolean isOpenSilent() {
        return openSilent;
    }

    public void setOpenSilent(boolean openSilent) {
        this.openSilent = openSilent;
    }

    public int getMicrophoneVolume() {
        return microphoneVolume;
    }

    public void setMicrophoneVolume(int volume) {
        microphoneVolume = volume;
    }

    @Override
    public void initLivePusher(Context context, PushListener listener) {
        pushListener = listener;
        transport = new PushTransport();
        connecting = false;
    }

    @Override
    public boolean getPushState() {
        return pushing;
    }

    @Override
    public void startCustomVideoPush(String url, boolean useMic, int resolution, int fps) {
        // Only one push at a time: a call while connected or still connecting is ignored, with no
        // status sent.
        if (pushing || connecting) return;
        connecting = true;
        this.useMic = useMic;
        if (transport == null) transport = new PushTransport();
        status(PushStatus.Connecting, url);
        // Captures this transport so the callbacks can tell whether a stop or a new init has
        // replaced it in the meantime.
        PushTransport connection = transport;
        mainHandler.post(() -> connection.connect(url, new PushTransport.Callback() {
            @Override
            public void onConnected() {
                if (transport != connection) return;
                connecting = false;
                pushing = true;
                status(PushStatus.ConnectSuccess, url);
            }

            @Override
            public void onFailed(String reason) {
                // A failure of a replaced connection leaves the current connecting flag alone but
                // still passes its reason to the listener.
                if (transport == connection) connecting = false;
                if (pushListener != null) pushListener.onError(reason);
            }
        }));
    }

    @Override
    public void stopCustomVideoPush() {
        for (AudioPlayout.Track track : streams.values()) track.stop();
        streams.clear();
        // Disconnected is reported only if a push had connected; stopping while still connecting
        // sends no status.
        boolean wasPushing = pushing;
        pushing = false;
        // Nulling the transport makes a connect still in flight drop its onConnected result.
        transport = null;
        connecting = false;
        if (wasPushing) status(PushStatus.Disconnected, "");
    }

    @Override
    public void onDestroy() {
        stopCustomVideoPush();
        pushListener = null;
    }

    /** Mixes an audio file into the push as stream {@code id}, replacing what that id played. */
    public synchronized void startPlayMusic(int id, long startTimeMs, int playoutVolume, int publishVolume, String path,
                               PlayCompleteListener listener) {
        // Removing the old track first also means its own completion later finds no matching entry
        // and stays silent.
        stopPlayMusic(id);
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            if (listener != null) mainHandler.post(() -> listener.onComplete(-1));
            return;
        }
        // The one-slot holder lets the completion lambda reach the track that play returns.
        AudioPlayout.Track[] holder = new AudioPlayout.Track[1];
        holder[0] = playout.play(file, startTimeMs, code -> mainHandler.post(() -> {
            boolean ended;
            // Taking the lock waits out startPlayMusic, so the entry is in the map before the
            // check. remove(id, track) only succeeds while this very track is still mapped, so a
            // stopped or replaced track never reports completion.
            synchronized (EngineProxy.this) {
                ended = streams.remove(id, holder[0]);
            }
            if (ended && listener != null) listener.onComplete(code);
        }));
        streams.put(id, holder[0]);
    }

    public void stopPlayMusic(int id) {
        AudioPlayout.Track track = streams.remove(id);
        if (track != null) track.stop();
    }

    public void pausePlayMusic(int id) {
        AudioPlayout.Track track = streams.get(id);
        if (track != null) track.pause();
    }

    public void resumePlayMusic(int id) {
        AudioPlayout.Track track = streams.get(id);
        if (track != null) track.resume();
    }

    /** Sets the publish volume (0..100) of stream {@code id}: the playout stand-in mixes no volumes. */
    public void setAudioVolume(int id, int volume) {
    }

    private void status(PushStatus status, String msg) {
        if (pushListener != null) pushListener.onPushStatusUpdate(status, msg);
    }
}
