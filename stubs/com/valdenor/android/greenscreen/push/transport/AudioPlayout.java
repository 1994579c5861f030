// Stand-in for the push's audio playout and mixer (a device, not rebuilt): a track reads its file through at
// 128 kbit/s from the start offset, pausing and stopping on demand, and reports its end (0, or -1 on a read error).
package com.valdenor.android.greenscreen.push.transport;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class AudioPlayout {
    public interface OnEnd {
        void onEnd(int code);
    }

    private static final int BYTES_PER_SECOND = 16000;
    private static final int CHUNK = BYTES_PER_SECOND / 10;

    public static final class Track {
        private volatile boolean paused;
        private volatile boolean stopped;

        public void pause() {
            paused = true;
        }

        public void resume() {
            paused = false;
        }

        public void stop() {
            stopped = true;
        }
    }

    public Track play(File file, long startMs, OnEnd onEnd) {
        Track track = new Track();
        Thread thread = new Thread(() -> {
            int code = 0;
            try (InputStream in = new FileInputStream(file)) {
                in.skip(startMs * BYTES_PER_SECOND / 1000);
                byte[] buffer = new byte[CHUNK];
                while (!track.stopped) {
                    if (track.paused) {
                        Thread.sleep(20);
                        continue;
                    }
                    if (in.read(buffer) < 0) break;
                    Thread.sleep(100);
                }
            } catch (Exception e) {
                code = -1;
            }
            if (!track.stopped) onEnd.onEnd(code);
        }, "audio-playout");
        thread.setDaemon(true);
        thread.start();
        return track;
    }
}
