/*
 * Playback callbacks for an LSOCamLayer: progress in microseconds and percent, and completion.
 */
package com.ObdeTix.box;

public interface OnIVideoControllerListener {
    void onPlayProgress(LSOCamLayer layer, long ptsUs, int percent);

    void onCompleted(LSOCamLayer layer);
}
