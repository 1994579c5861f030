package com.ObdeTix.box;

/** Playback control of a background video layer. */
public interface IVideoController {
    void start();

    void pause();

    void setVolume(float volume);

    void setOnIVideoControllerListener(OnIVideoControllerListener listener);
}
