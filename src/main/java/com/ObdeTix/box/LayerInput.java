package com.ObdeTix.box;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Where a ZSLayer takes its frames from. This base input holds one still picture, uploaded to a
 * texture on the GL thread at the first poll; subclasses (camera, video, surface, gif, copy) give
 * moving frames. sourcePath and listener are what the layer reports once the first frame arrives.
 */
public class LayerInput {
    String sourcePath;
    OnSwitchStatusListener listener;
    /** One object per input: the layer rebuilds its renderer whenever the object changes. */
    protected final LayerFrameSource frame = new LayerFrameSource();
    private Bitmap bitmap;

    LayerInput() {
    }

    LayerInput(String sourcePath, OnSwitchStatusListener listener, Bitmap bitmap, boolean greenMatting) {
        this.sourcePath = sourcePath;
        this.listener = listener;
        this.bitmap = bitmap;
        frame.greenMattingRequired = greenMatting;
        if (bitmap != null) {
            frame.width = bitmap.getWidth();
            frame.height = bitmap.getHeight();
        }
    }

    /** The current frame on the GL thread, or null while there is none. */
    LayerFrameSource poll() {
        if (frame.textureId == -1) {
            if (bitmap == null || bitmap.isRecycled()) return null;
            frame.textureId = GlState.createTexture(GLES20.GL_TEXTURE_2D);
            uploadBitmap(frame.textureId, bitmap);
        }
        return frame;
    }

    static void uploadBitmap(int texture, Bitmap bitmap) {
        // Bitmaps start at the top row and GL textures at the bottom one, so the picture is
        // uploaded flipped to stand upright in the composition.
        Bitmap flipped = flip(bitmap);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, flipped, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (flipped != bitmap) flipped.recycle();
    }

    private static Bitmap flip(Bitmap bitmap) {
        android.graphics.Matrix m = new android.graphics.Matrix();
        m.postScale(1, -1);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, false);
    }

    /** Frees the input's GL and player resources, on the GL thread. */
    void release() {
        if (frame.textureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{frame.textureId}, 0);
            frame.textureId = -1;
        }
        bitmap = null;
    }
}
