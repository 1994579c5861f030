/*
 * Playback callbacks for a ZSLayer: completion, and progress in microseconds and percent.
 */
package com.ObdeTix.box;

public interface OnVideoControllerListener {
    void onCompleted(ZSLayer layer);

    void onPlayProgress(ZSLayer layer, long ptsUs, int percent);
}
