package com.ObdeTix.box;

import java.util.ArrayList;
import java.util.List;

/**
 * The background layers, drawn first. Normally one; during a switch animation the outgoing layer
 * and the incoming one. While paused the layers keep their last frame.
 */
public class BackGroundLayerStack {
    private final List<LSOCamLayer> layers = new ArrayList<>();
    private volatile boolean paused;
    private long timeoutMs = Long.MAX_VALUE;
    private long lastUpdateMs;

    public void addLayer(LSOCamLayer layer) {
        if (layer != null && !layers.contains(layer)) layers.add(layer);
    }

    /** The live list. */
    public List<LSOCamLayer> getLayers() {
        return layers;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /** How long (ms) a pause may keep the frames still before they update anyway; Long.MAX_VALUE for ever. */
    public void setTimeout(long timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /** Takes the videos' newest frames (GL thread). */
    public void updateTexture() {
        for (LSOCamLayer layer : layers) {
            if (layer instanceof VideoBackGroundLayer) ((VideoBackGroundLayer) layer).updateTexImage();
        }
    }

    /** Renders each layer's frame at the frame time; skipped while paused unless the timeout has passed. */
    public void updateFrame(long timeUs) {
        long now = AssetResolver.currentTimeMs();
        if (paused && now - lastUpdateMs < timeoutMs) return;
        lastUpdateMs = now;
        for (LSOCamLayer layer : layers) {
            if (layer.isReleased()) continue;
            layer.setFrameTime(timeUs);
            layer.renderFrame();
        }
    }

    /** Nothing to end: each layer's renderFrame finishes its own filter chain. */
    public void finishUpdate() {
    }

    public void draw() {
        for (LSOCamLayer layer : layers) layer.drawOnGPU();
    }

    /** Draws into the bound data-out framebuffer. */
    public void drawToOutput() {
        draw();
    }

    /** Nothing to hand back: the layers keep their frame textures for the next draw. */
    public void frameDone() {
    }

    public void release() {
        for (LSOCamLayer layer : layers) layer.release();
        layers.clear();
    }
}
