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
 * The live pusher: push state (url, resolution, fps, microphone), the audio files mixed into the push by stream
 * id with their volumes, and the status callbacks. Network and playout go through the transport.
 */
public class EngineProxy implements IEngine {

    /** One audio file mixed into the push. */
    public static final class AudioStream {
        public final String path;
        public final long startTimeMs;
        public int playoutVolume;
        public int publishVolume;
        public boolean paused;
        final PlayCompleteListener listener;
        final AudioPlayout.Track track;

        AudioStream(String path, long startTimeMs, int playoutVolume, int publishVolume,
                    PlayCompleteListener listener, AudioPlayout.Track track) {
            this.path = path;
            this.startTimeMs = startTimeMs;
            this.playoutVolume = playoutVolume;
            this.publishVolume = publishVolume;
            this.listener = listener;
            this.track = track;
        }
    }

    private static final EngineProxy INSTANCE = new EngineProxy();

    public static EngineProxy getInstance() {
        return INSTANCE;
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<Integer, AudioStream> streams = new ConcurrentHashMap<>();
    private final AudioPlayout playout = new AudioPlayout();
    private Context context;
    private PushListener pushListener;
    private PushTransport transport;
    private volatile boolean pushing;
    private String url;
    private int resolution;
    private int fps;
    private boolean useMic = true;
    private boolean openSilent = false;
    private int microphoneVolume = 100;

    private EngineProxy() {
    }

    public void initialize(Activity activity) {
        context = activity.getApplicationContext();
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
        microphoneVolume = Math.max(0, Math.min(100, volume));
    }

    @Override
    public void initLivePusher(Context context, PushListener listener) {
        if (context != null) this.context = context;
        pushListener = listener;
        transport = new PushTransport();
    }

    @Override
    public boolean getPushState() {
        return pushing;
    }

    @Override
    public void startCustomVideoPush(String url, boolean useMic, int resolution, int fps) {
        if (pushing) return;
        this.useMic = useMic;
        this.resolution = resolution;
        this.fps = fps;
        if (transport == null) transport = new PushTransport();
        status(PushStatus.Connecting, url);
        PushTransport connection = transport;
        mainHandler.post(() -> connection.connect(url, new PushTransport.Callback() {
            @Override
            public void onConnected() {
                if (transport != connection) return;
                pushing = true;
                EngineProxy.this.url = url;
                status(PushStatus.ConnectSuccess, url);
            }

            @Override
            public void onFailed(String reason) {
                if (pushListener != null) pushListener.onError(reason);
            }
        }));
    }

    @Override
    public void stopCustomVideoPush() {
        for (AudioStream stream : streams.values()) stream.track.stop();
        streams.clear();
        if (transport != null) transport.disconnect();
        boolean wasPushing = pushing;
        pushing = false;
        url = null;
        if (wasPushing) status(PushStatus.Disconnected, "");
    }

    @Override
    public void onDestroy() {
        stopCustomVideoPush();
        pushListener = null;
        transport = null;
    }

    /** Mixes an audio file into the push as stream {@code id}, replacing what that id played. */
    public synchronized void startPlayMusic(int id, long startTimeMs, int playoutVolume, int publishVolume, String path,
                               PlayCompleteListener listener) {
        stopPlayMusic(id);
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            if (listener != null) mainHandler.post(() -> listener.onComplete(-1));
            return;
        }
        AudioStream[] holder = new AudioStream[1];
        AudioPlayout.Track track = playout.play(file, startTimeMs, code -> mainHandler.post(() -> {
            boolean ended;
            synchronized (EngineProxy.this) {
                ended = streams.remove(id, holder[0]);
            }
            if (ended && listener != null) listener.onComplete(code);
        }));
        holder[0] = new AudioStream(path, startTimeMs, playoutVolume, publishVolume, listener, track);
        streams.put(id, holder[0]);
    }

    public void stopPlayMusic(int id) {
        AudioStream stream = streams.remove(id);
        if (stream != null) stream.track.stop();
    }

    public void pausePlayMusic(int id) {
        AudioStream stream = streams.get(id);
        if (stream != null) {
            stream.paused = true;
            stream.track.pause();
        }
    }

    public void resumePlayMusic(int id) {
        AudioStream stream = streams.get(id);
        if (stream != null) {
            stream.paused = false;
            stream.track.resume();
        }
    }

    /** Sets the publish volume (0..100) of stream {@code id}. */
    public void turnOffAudioVolume(int id, int volume) {
        AudioStream stream = streams.get(id);
        if (stream != null) stream.publishVolume = Math.max(0, Math.min(100, volume));
    }

    /** The stream mixed in under {@code id}, or null. */
    public AudioStream getAudioStream(int id) {
        return streams.get(id);
    }

    private void status(PushStatus status, String msg) {
        if (pushListener != null) pushListener.onPushStatusUpdate(status, msg);
    }
}
