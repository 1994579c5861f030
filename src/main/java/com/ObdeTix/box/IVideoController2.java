package com.ObdeTix.box;

/** Playback control of a video in a foreground layer. */
public interface IVideoController2 {
    void start();

    void pause();

    float getVolume();

    void setVolume(float volume);

    boolean getLooping();

    void setLooping(boolean looping);

    void setOnVideoControllerListener(OnVideoControllerListener listener);
}
