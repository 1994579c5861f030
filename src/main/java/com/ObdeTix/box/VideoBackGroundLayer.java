/*
 * Plays a video file through a MediaPlayer into an external texture that the layer draws. The
 * constructor sizes the layer from the VideoSource metadata. start attaches the file and prepares
 * it asynchronously, and the player callbacks set prepared or error, which are read through
 * isPrepared and isError. updateTexImage latches new frames and reports progress, and renderFrame
 * draws the latest frame. Layer stop and start pause and resume playback, and release frees the
 * player and the texture once.
 */
package com.ObdeTix.box;

import android.content.Context;
import android.media.MediaPlayer;

/**
 * A video file as the background, filling the composition. The player prepares (start) while the
 * layer waits as the engine's pending background; it switches in once prepared, or is dropped on
 * an error or a timeout.
 */
public class VideoBackGroundLayer extends LSOCamLayer {
    private final MediaPlayer player = new MediaPlayer();
    private final ExternalTexture external;
    private final VideoSource source;
    /**
     * These are volatile because the player callbacks write them while other code reads them
     * through isPrepared and isError.
     */
    private volatile boolean prepared, error;
    private boolean playingWhenStopped;
    private OnIVideoControllerListener controllerListener;

    VideoBackGroundLayer(Context context, VideoSource source, float volume, boolean loop,
                         int compWidth, int compHeight, int displayWidth, int displayHeight) {
        super(LAYER_TYPE_BG_VIDEO, context);
        this.source = source;
        setSource(source.path, source.width, source.height, source.durationUs);
        setCompositionSize(compWidth, compHeight, displayWidth, displayHeight);
        setSourceSize(source.width, source.height, source.path);
        initRenderer();
        external = new ExternalTexture(null);
        player.setVolume(volume, volume);
        player.setLooping(loop);
    }

    /** Prepares the player; it plays as soon as it is prepared. */
    public void start() {
        try {
            player.setDataSource(source.path);
            player.setSurface(external.getSurface());
            player.setOnPreparedListener(mp -> {
                // Missing metadata sizes parse to 0, so in that case the player's own video size
                // is used.
                if (getOriginalWidth() <= 0 || getOriginalHeight() <= 0) {
                    setSourceSize(mp.getVideoWidth(), mp.getVideoHeight(), source.path);
                }
                mp.start();
                prepared = true;
            });
            player.setOnErrorListener((mp, what, extra) -> {
                LSOLog.e("background video error. what " + what + " extra " + extra);
                error = true;
                // Returning true marks the error as handled, so the MediaPlayer does not go on to
                // call the completion listener.
                return true;
            });
            player.setOnCompletionListener(mp -> {
                if (controllerListener != null) controllerListener.onCompleted(this);
            });
            player.prepareAsync();
        } catch (Exception e) {
            LSOLog.e("background video open error. " + source.path, e);
            error = true;
        }
    }

    public boolean isPrepared() {
        return prepared;
    }

    public boolean isError() {
        return error;
    }

    public MediaPlayer getMediaPlayer() {
        return player;
    }

    /** Takes the newest video frame into the texture (GL thread). */
    void updateTexImage() {
        if (external.latch() && controllerListener != null && prepared) {
            int duration = player.getDuration();
            int pos = player.getCurrentPosition();
            // The position in ms becomes microseconds, plus a percentage: 15000 of 60000 ms
            // reports 15000000 and 25. A duration of 0 or less reports 0.
            controllerListener.onPlayProgress(this, pos * 1000L, duration > 0 ? pos * 100 / duration : 0);
        }
    }

    @Override
    protected void renderFrame() {
        if (!external.hasFrame()) return;
        setTexture(external.render(getOriginalWidth(), getOriginalHeight(), 0, false));
        drawEnabled = true;
        super.renderFrame();
    }

    /** Pauses the player when the app goes to the background, remembering whether it played. */
    @Override
    protected void onLayerStop() {
        // Playback resumes later only if it was playing here, so a video paused through the
        // controller stays paused.
        playingWhenStopped = prepared && player.isPlaying();
        if (playingWhenStopped) player.pause();
    }

    @Override
    protected void onLayerStart() {
        if (playingWhenStopped) player.start();
        playingWhenStopped = false;
    }

    @Override
    public IVideoController getVideoController() {
        // Each call makes a new controller over the same player. The listener is stored on the
        // layer, so the last one set wins.
        return new IVideoController() {
            public void start() {
                if (prepared) player.start();
            }

            public void pause() {
                if (prepared && player.isPlaying()) player.pause();
            }

            public void setVolume(float volume) {
                player.setVolume(volume, volume);
            }

            public void setOnIVideoControllerListener(OnIVideoControllerListener listener) {
                controllerListener = listener;
            }
        };
    }

    @Override
    public void release() {
        if (isReleased()) return;
        super.release();
        prepared = false;
        player.release();
        external.release();
    }
}
