package com.ObdeTix.box;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * A Surface the app draws into (w x h). Its frame is there from the first poll, blank until the
 * app draws, so the layer reports onSurfaceLayerCreated and the app can take the surface.
 */
public class SurfaceInput extends LayerInput {
    public final Surface surface;
    public final SurfaceTexture surfaceTexture;
    final OnSwitchSurfaceListener surfaceListener;
    private final ExternalTexture external;

    SurfaceInput(int width, int height, OnSwitchSurfaceListener surfaceListener, Runnable onFrame) {
        this.surfaceListener = surfaceListener;
        external = new ExternalTexture(onFrame);
        surfaceTexture = external.surfaceTexture;
        surfaceTexture.setDefaultBufferSize(width, height);
        surface = external.getSurface();
        frame.width = width;
        frame.height = height;
    }

    @Override
    LayerFrameSource poll() {
        external.latch();
        frame.textureId = external.render(frame.width, frame.height, 0, false);
        frame.timestampUs = surfaceTexture.getTimestamp() / 1000;
        return frame;
    }

    @Override
    void release() {
        frame.textureId = -1;
        external.release();
    }
}
