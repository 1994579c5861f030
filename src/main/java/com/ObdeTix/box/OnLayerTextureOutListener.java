package com.ObdeTix.box;

/** Called on the GL thread: the returned texture replaces the input one (a value below 0 keeps it). */
public interface OnLayerTextureOutListener {
    int textureProcessOnGPU(int textureId, int width, int height);

    void onReleaseOnGPU();
}
