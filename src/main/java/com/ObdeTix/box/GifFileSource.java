package com.ObdeTix.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.ObdeTix.box.decoder.LSONativeGifDecoder;

/**
 * A gif file opened by the gif decoder. It is a layer input and the source of a gif background:
 * on the GL thread each poll shows the next frame once the current one's delay has passed.
 */
public class GifFileSource extends LayerInput {
    private long handle;
    private int[] argb;
    private Bitmap bitmap;
    private long nextFrameMs;

    public GifFileSource(String path) {
        this.sourcePath = path;
    }

    /** Takes the decoder's handle of the opened file; false when it has no picture. */
    public boolean prepare(Context context, long handle) {
        this.handle = handle;
        frame.width = LSONativeGifDecoder.getWidth(handle);
        frame.height = LSONativeGifDecoder.getHeight(handle);
        return frame.width > 0 && frame.height > 0 && LSONativeGifDecoder.getFrameCount(handle) > 0;
    }

    /** The source is ready once prepared, so the switch runs now. */
    public void startSwitch(Runnable task) {
        task.run();
    }

    @Override
    LayerFrameSource poll() {
        if (handle == 0) return null;
        long now = AssetResolver.currentTimeMs();
        if (frame.textureId == -1 || now >= nextFrameMs) {
            if (argb == null) {
                argb = new int[frame.width * frame.height];
                bitmap = Bitmap.createBitmap(frame.width, frame.height, Bitmap.Config.ARGB_8888);
            }
            int delay = LSONativeGifDecoder.readNextFrame(handle, argb);
            if (delay < 0) return null;
            bitmap.setPixels(argb, 0, frame.width, 0, 0, frame.width, frame.height);
            if (frame.textureId == -1) frame.textureId = GlState.createTexture(GLES20.GL_TEXTURE_2D);
            uploadBitmap(frame.textureId, bitmap);
            nextFrameMs = now + Math.max(delay, 20);
            frame.timestampUs += delay * 1000L;
        }
        return frame;
    }

    @Override
    void release() {
        super.release();
        if (handle != 0) LSONativeGifDecoder.close(handle);
        handle = 0;
    }
}
