// Stand-in for the Meishe effect SDK (com.meicam.*, native renderer not in the tree): a plain stand-in, called members only.
// Made only for an accepted licence, which the stand-in never gives; it has no renderer and draws nothing.
package com.meicam.effect.sdk;

import com.meicam.sdk.NvsVideoFrameInfo;
import com.meicam.sdk.NvsVideoResolution;

public class NvsEffectRenderCore {
    NvsEffectRenderCore() {
    }

    public boolean initialize(int flags) {
        return false;
    }

    /** Returns an error code: nothing is drawn into dstTexture. */
    public int renderEffect(NvsVideoEffect effect, int srcTexture, byte[] buffer, NvsVideoFrameInfo frameInfo,
                            int orientation, NvsVideoResolution resolution, int dstTexture, long timestampUs, int flags) {
        return -1;
    }

    public void clearEffectResources(NvsVideoEffect effect) {
    }

    public void clearCacheResources() {
    }

    public void cleanUp() {
    }

    public void release() {
    }
}
