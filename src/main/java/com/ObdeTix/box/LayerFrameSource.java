package com.ObdeTix.box;

/** One frame of a layer input as a GL texture: its size, time and whether it needs chroma keying. */
public class LayerFrameSource {
    public int width;
    public int height;
    public long timestampUs;
    public int textureId = -1;
    public boolean greenMattingRequired;
}
