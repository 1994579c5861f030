package com.ObdeTix.box;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Reads the data-out texture back and converts it to YUV. The texture is the width x height
 * render, already turned by the rotation (so 90 and 270 read it as height x width). Format code 1
 * gives NV12, 2 gives NV21 and anything else I420 (YUV420P).
 */
public class Nv21Rotator {
    private final int rotation;
    private final int texWidth, texHeight;
    private int outWidth, outHeight;
    private int program;
    private int[] target;
    private ByteBuffer pixels;

    public Nv21Rotator(int width, int height, int rotation) {
        this.rotation = rotation;
        this.texWidth = TextureRotator.swapsSides(rotation) ? height : width;
        this.texHeight = TextureRotator.swapsSides(rotation) ? width : height;
        outWidth = texWidth;
        outHeight = texHeight;
    }

    public void init() {
        program = GlState.createProgram(GlState.VERTEX_SHADER, GlState.FRAGMENT_2D);
        target = GlState.createTarget(texWidth, texHeight);
        pixels = ByteBuffer.allocateDirect(texWidth * texHeight * 4).order(ByteOrder.nativeOrder());
    }

    /** Width of the last read's output. */
    public int getWidth() {
        return outWidth;
    }

    public int getHeight() {
        return outHeight;
    }

    /**
     * cropOnly keeps rows [offset, offset + cropHeight) of the frame; cropRotate keeps the same
     * rows of the frame before its 90/270 turn, which are columns of the turned texture. Neither
     * converts the whole texture.
     */
    public void read(int texture, byte[] out, int format, boolean cropRotate, boolean cropOnly,
                     int offset, int cropHeight) {
        int[] old = GlState.bindTarget(target[0], texWidth, texHeight);
        GlState.clear(GLES20.GL_COLOR_BUFFER_BIT);
        // The read starts at the bottom row, so the quad is drawn upside down to read top first.
        GlState.drawQuad(program, GLES20.GL_TEXTURE_2D, texture, GlState.IDENTITY, GlState.mirrorMatrix(false, true), 1f);
        pixels.position(0);
        GLES20.glReadPixels(0, 0, texWidth, texHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        GlState.unbindTarget(old);

        int x0 = 0, y0 = 0;
        outWidth = texWidth;
        outHeight = texHeight;
        if (cropOnly) {
            y0 = offset;
            outHeight = cropHeight;
        } else if (cropRotate) {
            // A clockwise 90 turns frame row r into column (texWidth - 1 - r); 270 into column r.
            x0 = rotation == 90 ? texWidth - offset - cropHeight : offset;
            outWidth = cropHeight;
        }
        toYuv(pixels, texWidth, x0, y0, outWidth, outHeight, out, format);
    }

    /** BT.601 RGBA to YUV of the w x h region at (x0, y0) of a rgba buffer of the stride in pixels. */
    static void toYuv(ByteBuffer rgba, int stride, int x0, int y0, int w, int h, byte[] out, int format) {
        int frame = w * h;
        int uIndex = frame, vIndex = frame + frame / 4;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = ((y0 + y) * stride + x0 + x) * 4;
                int r = rgba.get(p) & 0xff, g = rgba.get(p + 1) & 0xff, b = rgba.get(p + 2) & 0xff;
                int yy = ((66 * r + 129 * g + 25 * b + 128) >> 8) + 16;
                out[y * w + x] = (byte) clamp(yy);
                if ((y & 1) == 0 && (x & 1) == 0) {
                    int u = clamp(((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                    int v = clamp(((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    int c = frame + (y / 2) * w + x;
                    if (format == 1) {
                        out[c] = (byte) u;
                        out[c + 1] = (byte) v;
                    } else if (format == 2) {
                        out[c] = (byte) v;
                        out[c + 1] = (byte) u;
                    } else {
                        out[uIndex++] = (byte) u;
                        out[vIndex++] = (byte) v;
                    }
                }
            }
        }
    }

    private static int clamp(int v) {
        return v < 0 ? 0 : Math.min(v, 255);
    }

    public void release() {
        if (program != 0) GLES20.glDeleteProgram(program);
        program = 0;
        GlState.deleteTarget(target);
        target = null;
        pixels = null;
    }
}
