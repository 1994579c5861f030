/*
 * Sizes a GIF-typed layer to the size the GifFileSource read and, on every render, puts the
 * source's current frame texture into it before drawing. The layer owns the source and releases it
 * together with itself.
 */
package com.ObdeTix.box;

import android.content.Context;

/** A gif as the background, filling the composition; frames come from its GifFileSource. */
public class GifBackGroundLayer extends LSOCamLayer {
    private final GifFileSource source;

    GifBackGroundLayer(Context context, GifFileSource source, int compWidth, int compHeight,
                       int displayWidth, int displayHeight) {
        super(LAYER_TYPE_GIF, context);
        this.source = source;
        // The size comes from GifFileSource.prepare, so the source must be prepared before this
        // layer is built.
        int w = source.frame.width, h = source.frame.height;
        setSource(source.sourcePath, w, h, 0);
        setCompositionSize(compWidth, compHeight, displayWidth, displayHeight);
        setSourceSize(w, h, source.sourcePath);
        initRenderer();
    }

    @Override
    protected void renderFrame() {
        LayerFrameSource frame = source.poll();
        // With no frame (source closed or decoder error) nothing is drawn in this pass.
        if (frame == null) return;
        setTexture(frame.textureId);
        drawEnabled = true;
        super.renderFrame();
    }

    @Override
    protected void release() {
        super.release();
        source.release();
    }
}
