// Stand-in for the Meishe effect SDK (com.meicam.*, native renderer not in the tree): a plain stand-in, called members only.
package com.meicam.effect.sdk;

/** Settings of an AR scene effect; only the detection mode is set by the tree. */
public class NvsARSceneManipulate {
    private int mDetectionMode;

    public void setDetectionMode(int mode) {
        mDetectionMode = mode;
    }
}
