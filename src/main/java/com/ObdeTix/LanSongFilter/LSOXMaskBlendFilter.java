/*
 * Multiplies each input pixel by the alpha of a mask bitmap held in a texture of its own.
 * setBitmapOnGPU uploads the mask on the GL thread before drawing, onDrawArraysPre binds it to
 * texture unit 3 on every draw, and onDestroy deletes it.
 */
package com.ObdeTix.LanSongFilter;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.ObdeTix.box.GlState;

/** Cuts the input out by a mask picture: each pixel keeps the mask's alpha at that point. */
public class LSOXMaskBlendFilter extends LanSongFilter {
    /**
     * The mask is sampled with y flipped so the bitmap, uploaded with its top row first, lines up
     * with the input; all four channels are multiplied, so colour fades along with alpha.
     */
    private static final String FRAGMENT = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform sampler2D maskTexture;\n"
            + "void main() {\n"
            + "    lowp float a = texture2D(maskTexture, vec2(textureCoordinate.x, 1.0 - textureCoordinate.y)).a;\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate) * a;\n"
            + "}";

    /**
     * -1 until the first upload creates the texture; later uploads replace the contents of the
     * same texture.
     */
    private int maskTexture = -1;

    public LSOXMaskBlendFilter() {
        super(NO_FILTER_VERTEX_SHADER, FRAGMENT);
    }

    /** Uploads the mask (on the GL thread); recycle frees the bitmap once it is uploaded. */
    public void setBitmapOnGPU(Bitmap bitmap, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) return;
        if (maskTexture == -1) maskTexture = GlState.createTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        if (recycle) bitmap.recycle();
    }

    @Override
    public void onDrawArraysPre() {
        // Unit 3 keeps the mask apart from unit 0, where onDraw binds the input, and unit 0 is
        // made active again so later binds land on the input's unit.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE3);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(getProgram(), "maskTexture"), 3);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
    }

    @Override
    public void onDestroy() {
        if (maskTexture != -1) GLES20.glDeleteTextures(1, new int[]{maskTexture}, 0);
        maskTexture = -1;
    }
}
