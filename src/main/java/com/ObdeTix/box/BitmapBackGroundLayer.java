package com.ObdeTix.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

/**
 * A still picture as the background, filling the composition. It is typed as a bitmap layer
 * (LAYER_TYPE_BITMAP), which is what isBitmapLayer() and the app's background controller test.
 */
public class BitmapBackGroundLayer extends LSOCamLayer {
    private Bitmap bitmap;
    private int texture = -1;

    BitmapBackGroundLayer(Context context, Bitmap bitmap, String path, int compWidth, int compHeight,
                          int displayWidth, int displayHeight) {
        super(LAYER_TYPE_BITMAP, context);
        this.bitmap = bitmap;
        setSource(path, bitmap.getWidth(), bitmap.getHeight(), 0);
        setCompositionSize(compWidth, compHeight, displayWidth, displayHeight);
        setSourceSize(bitmap.getWidth(), bitmap.getHeight(), path);
        initRenderer();
    }

    @Override
    protected void renderFrame() {
        if (texture == -1) {
            if (bitmap == null || bitmap.isRecycled()) return;
            texture = GlState.createTexture(GLES20.GL_TEXTURE_2D);
            LayerInput.uploadBitmap(texture, bitmap);
        }
        setTexture(texture);
        drawEnabled = true;
        super.renderFrame();
    }

    @Override
    protected void release() {
        super.release();
        if (texture != -1) GLES20.glDeleteTextures(1, new int[]{texture}, 0);
        texture = -1;
        bitmap = null;
    }
}
