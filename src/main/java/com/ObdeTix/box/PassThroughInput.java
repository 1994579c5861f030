package com.ObdeTix.box;

/** The border layer's input: it has no picture of its own, so the layer gets no frame. */
public class PassThroughInput extends LayerInput {
    @Override
    LayerFrameSource poll() {
        return null;
    }
}
