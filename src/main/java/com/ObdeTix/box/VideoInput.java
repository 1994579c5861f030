package com.ObdeTix.box;

import android.media.MediaPlayer;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * A video file played by a MediaPlayer onto a SurfaceTexture. It is made on the GL thread and
 * prepares there; running stays true while it prepares. Once prepared it plays and is pending to
 * be handed to its layer (ZSLayer.tick); a player error goes to the switch listener instead.
 */
public class VideoInput extends LayerInput {
    final AtomicBoolean running = new AtomicBoolean(false);
    private final AtomicBoolean handOver = new AtomicBoolean(false);
    private final ZSLayer layer;
    private final ExternalTexture external;
    private final MediaPlayer player = new MediaPlayer();
    private float volume = 1f;
    private OnVideoControllerListener controllerListener;

    VideoInput(ZSLayer layer, String path, OnSwitchStatusListener listener, boolean greenMatting, Runnable onFrame) {
        this.layer = layer;
        this.sourcePath = path;
        this.listener = listener;
        frame.greenMattingRequired = greenMatting;
        external = new ExternalTexture(onFrame);
        running.set(true);
        try {
            player.setDataSource(path);
            player.setSurface(external.getSurface());
            player.setOnPreparedListener(mp -> {
                frame.width = mp.getVideoWidth();
                frame.height = mp.getVideoHeight();
                mp.start();
                handOver.set(true);
                running.set(false);
            });
            player.setOnErrorListener((mp, what, extra) -> {
                fail("video play error. what " + what + " extra " + extra + " path " + path);
                return true;
            });
            player.setOnCompletionListener(mp -> {
                if (controllerListener != null) controllerListener.onCompleted(this.layer);
            });
            player.prepareAsync();
        } catch (Exception e) {
            fail("video open error. " + e + " path " + path);
        }
    }

    private void fail(String info) {
        LSOLog.e(info);
        running.set(false);
        if (listener != null) listener.onError(info);
    }

    /** Prepared and waiting for the layer to take it over. */
    boolean isPendingRemoval() {
        return handOver.get();
    }

    @Override
    LayerFrameSource poll() {
        if (external.latch() && controllerListener != null) {
            int duration = player.getDuration();
            int pos = player.getCurrentPosition();
            controllerListener.onPlayProgress(layer, pos * 1000L, duration > 0 ? pos * 100 / duration : 0);
        }
        if (!external.hasFrame() || frame.width <= 0 || frame.height <= 0) return null;
        frame.textureId = external.render(frame.width, frame.height, 0, false);
        frame.timestampUs = player.getCurrentPosition() * 1000L;
        return frame;
    }

    IVideoController2 getController() {
        return new IVideoController2() {
            public void start() {
                player.start();
            }

            public void pause() {
                if (player.isPlaying()) player.pause();
            }

            public float getVolume() {
                return volume;
            }

            public void setVolume(float v) {
                volume = v;
                player.setVolume(v, v);
            }

            public boolean getLooping() {
                return player.isLooping();
            }

            public void setLooping(boolean looping) {
                player.setLooping(looping);
            }

            public void setOnVideoControllerListener(OnVideoControllerListener l) {
                controllerListener = l;
            }
        };
    }

    @Override
    void release() {
        handOver.set(false);
        running.set(false);
        player.release();
        frame.textureId = -1;
        external.release();
    }
}
