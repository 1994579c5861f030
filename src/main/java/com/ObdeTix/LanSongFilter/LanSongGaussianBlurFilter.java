/*
 * Builds a separable Gaussian blur as two one-direction passes sharing one fragment shader: the
 * first steps horizontally and the second vertically, and the caller draws them in turn. Each pass
 * takes nine samples, the centre plus four on each side, weighted by a fixed table. Each pass
 * turns its pixel step into texture units using the output size it was given.
 */
package com.ObdeTix.LanSongFilter;

import android.opengl.GLES20;

/**
 * A Gaussian blur as two passes, horizontal then vertical; a layer runs it as its two bodies.
 */
public class LanSongGaussianBlurFilter extends LanSongFilter {
    /**
     * Weights for offsets 0 to 4. The centre counts once and the others twice: 0.227027 + 2 ×
     * (0.1945946 + 0.1216216 + 0.054054 + 0.016216) ≈ 1.0, so overall brightness is kept.
     */
    private static final float[] GAUSSIAN = {0.227027f, 0.1945946f, 0.1216216f, 0.054054f, 0.016216f};

    private final LanSongFilter body1;
    private final LanSongFilter body2;

    public LanSongGaussianBlurFilter() {
        this(1f);
    }

    /** blurSize scales the distance between the samples, in pixels. */
    public LanSongGaussianBlurFilter(float blurSize) {
        body1 = new Pass(blurSize, 0f, GAUSSIAN);
        body2 = new Pass(0f, blurSize, GAUSSIAN);
    }

    public LanSongFilter getBlurBody1() {
        return body1;
    }

    public LanSongFilter getBlurBody2() {
        return body2;
    }

    /** One direction of a separable blur: the centre and four samples each side, with weights. */
    static class Pass extends LanSongFilter {
        private static final String FRAGMENT = "precision mediump float;\n"
                + "varying highp vec2 textureCoordinate;\n"
                + "uniform sampler2D inputImageTexture;\n"
                + "uniform vec2 texelOffset;\n"
                + "uniform float weights[5];\n"
                + "void main() {\n"
                + "    vec4 sum = texture2D(inputImageTexture, textureCoordinate) * weights[0];\n"
                + "    for (int i = 1; i < 5; i++) {\n"
                + "        sum += texture2D(inputImageTexture, textureCoordinate + texelOffset * float(i)) * weights[i];\n"
                + "        sum += texture2D(inputImageTexture, textureCoordinate - texelOffset * float(i)) * weights[i];\n"
                + "    }\n"
                + "    gl_FragColor = sum;\n"
                + "}";
        private final float dx, dy;
        private final float[] weights;

        Pass(float dx, float dy, float[] weights) {
            super(NO_FILTER_VERTEX_SHADER, FRAGMENT);
            this.dx = dx;
            this.dy = dy;
            this.weights = weights;
        }

        @Override
        public void onDrawArraysPre() {
            // A size of 0 is taken as 1 so the division never divides by zero. With blurSize 1 and
            // a 720-wide output, the horizontal pass steps 1/720 (one pixel) per sample, reaching
            // four pixels on each side.
            float w = outputWidth > 0 ? outputWidth : 1, h = outputHeight > 0 ? outputHeight : 1;
            GLES20.glUniform2f(GLES20.glGetUniformLocation(getProgram(), "texelOffset"), dx / w, dy / h);
            // The uniforms are looked up on every draw, after onDraw has already put this program
            // in use.
            GLES20.glUniform1fv(GLES20.glGetUniformLocation(getProgram(), "weights"), 5, weights, 0);
        }
    }
}
