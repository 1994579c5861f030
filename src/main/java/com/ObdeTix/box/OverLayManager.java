package com.ObdeTix.box;

import java.util.ArrayList;
import java.util.List;

/**
 * The overlay layers (foregrounds and the camera layer) in z-order, first drawn first. Hidden
 * layers keep updating but are not drawn.
 */
public class OverLayManager {
    private final List<ZSLayer> layers = new ArrayList<>();

    public synchronized void addLayer(ZSLayer layer) {
        if (layer != null && !layers.contains(layer)) layers.add(layer);
    }

    public synchronized void removeLayer(ZSLayer layer) {
        layers.remove(layer);
    }

    /** The live list, camera layer included. */
    public List<ZSLayer> getLayers() {
        return layers;
    }

    /** A copy of the list, camera layer included. */
    public synchronized List<ZSLayer> getOverLayers() {
        return new ArrayList<>(layers);
    }

    /** Moves the layer to the index, clamped to the list; a layer not in the list is ignored. */
    public synchronized void setPosition(LayerPosition position) {
        if (position.layer == null || !layers.remove(position.layer)) return;
        int index = Math.max(0, Math.min(position.position, layers.size()));
        layers.add(index, position.layer);
    }

    /**
     * The topmost shown, touchable layer whose rectangle in the view holds the point; the camera
     * layer is left to the caller.
     */
    public synchronized ZSLayer getTouchLayer(float x, float y) {
        for (int i = layers.size() - 1; i >= 0; i--) {
            ZSLayer layer = layers.get(i);
            if (layer instanceof CameraLayer || layer.isEmpty() || !layer.isDisplayed() || !layer.getTouchEnable()) continue;
            LSORect r = layer.getCurrentRectInView();
            if (x >= r.x && x <= r.x + r.width && y >= r.y && y <= r.y + r.height) return layer;
        }
        return null;
    }

    public synchronized void updateFrame() {
        for (ZSLayer layer : layers) {
            if (!layer.isReleased()) layer.updateTexture();
        }
    }

    /** Nothing to end: each layer finished its frame in updateTexture. */
    public void finishUpdate() {
    }

    public synchronized void draw() {
        for (ZSLayer layer : layers) {
            if (layer.isDisplayed() && !layer.isReleased()) layer.drawFrame();
        }
    }

    /** Draws into the bound data-out framebuffer. */
    public void drawToOutput() {
        draw();
    }

    public synchronized void frameDone() {
        for (ZSLayer layer : layers) {
            layer.flushRenderer();
            layer.resetFrameUpdated();
        }
    }

    /** Marks every layer's frame as not yet updated, as after a pause or camera switch. */
    public synchronized void refresh() {
        for (ZSLayer layer : layers) layer.resetFrameUpdated();
    }

    public synchronized void release() {
        for (ZSLayer layer : layers) layer.releaseLayer();
        layers.clear();
    }
}
