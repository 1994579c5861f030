/*
 * Static GL helpers for the thread that owns the current context, holding no GL objects of their
 * own; callers own and delete what they create. One vertex shader takes an MVP and a texture
 * matrix, and two fragment shaders sample a 2D or an OES texture scaled by an alpha. createTarget
 * builds framebuffer and texture pairs, which bindTarget and unbindTarget switch into while saving
 * and restoring the viewport, and drawQuad draws one texture with the shared quad buffers.
 */
package com.ObdeTix.box;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The GL state the engine sets up once per surface, and the few GL building blocks its renderers
 * share: a textured quad program (2D or external/OES), render targets and the quad draw itself.
 */
public class GlState {

    /**
     * Texture coordinates pass through uTexMatrix, so a SurfaceTexture transform, a rotation or a
     * mirror is applied without changing QUAD_TEX.
     */
    public static final String VERTEX_SHADER = "uniform mat4 uMvpMatrix;\n"
            + "uniform mat4 uTexMatrix;\n"
            + "attribute vec4 aPosition;\n"
            + "attribute vec4 aTexCoord;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "    gl_Position = uMvpMatrix * aPosition;\n"
            + "    vTexCoord = (uTexMatrix * aTexCoord).xy;\n"
            + "}\n";

    /**
     * All four channels are scaled by uAlpha, so alpha 0.5 halves colour and coverage alike, as
     * the premultiplied blending of reset expects.
     */
    static final String FRAGMENT_2D = "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform sampler2D sTexture;\n"
            + "uniform float uAlpha;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTexCoord) * uAlpha;\n"
            + "}\n";

    /**
     * External OES sampling is what a SurfaceTexture's texture needs.
     */
    public static final String FRAGMENT_OES = "#extension GL_OES_EGL_image_external : require\n"
            + "precision mediump float;\n"
            + "varying vec2 vTexCoord;\n"
            + "uniform samplerExternalOES sTexture;\n"
            + "uniform float uAlpha;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(sTexture, vTexCoord) * uAlpha;\n"
            + "}\n";

    /** A full-viewport quad as a triangle strip, and its texture coordinates. */
    static final FloatBuffer QUAD = floatBuffer(new float[]{-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f});
    /**
     * Paired in order with QUAD: (-1,-1) gets (0,0) and (1,1) gets (1,1), and the strip order
     * bottom-left, bottom-right, top-left, top-right makes two triangles covering the square.
     */
    static final FloatBuffer QUAD_TEX = floatBuffer(new float[]{0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f});

    /**
     * For callers that want no transform, as MVP or texture matrix.
     */
    static final float[] IDENTITY = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY, 0);
    }

    /** Back to the window, no depth or culling, and premultiplied-alpha blending for the layers. */
    public static void reset() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glDisable(GLES20.GL_CULL_FACE);
        GLES20.glEnable(GLES20.GL_BLEND);
        // The result is source plus destination times one minus source alpha, the rule for
        // premultiplied colours.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
    }

    /** Clears the given buffers to transparent black. */
    public static void clear(int mask) {
        // The clear colour is set on each call because it is global GL state others can change.
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(mask);
    }

    static FloatBuffer floatBuffer(float[] values) {
        // GL needs a direct buffer in native byte order; the position goes back to 0 so reads
        // start at the first value.
        FloatBuffer fb = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(values).position(0);
        return fb;
    }

    /** Compiles and links a program; 0 when either shader or the link fails. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vs = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fs = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (vs == 0 || fs == 0) return 0;
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        int[] status = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
        // The linked program keeps the shaders, so they can be flagged for deletion now and GL
        // frees them with the program.
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        if (status[0] != GLES20.GL_TRUE) {
            LSOLog.e("link program error: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            return 0;
        }
        return program;
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A status of 0 means the compile failed; the log is printed before the shader is deleted.
        if (status[0] == 0) {
            LSOLog.e("compile shader error: " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    /** A new texture of the target with linear filtering and clamped edges. */
    public static int createTexture(int target) {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(target, tex[0]);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Unbinding leaves no texture bound to the target for later calls to change by accident.
        GLES20.glBindTexture(target, 0);
        return tex[0];
    }

    public static int createOesTexture() {
        return createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    /** A framebuffer with an RGBA texture of w x h: {framebuffer, texture}. */
    public static int[] createTarget(int width, int height) {
        int tex = createTexture(GLES20.GL_TEXTURE_2D);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
        // Storage is allocated with no pixel data; its contents are undefined until drawn into.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        int[] fbo = new int[1];
        GLES20.glGenFramebuffers(1, fbo, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, tex, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // An incomplete framebuffer is only logged; the pair is still returned.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            LSOLog.e("framebuffer not complete: " + status);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // deleteTarget depends on this order: framebuffer at index 0, texture at index 1.
        return new int[]{fbo[0], tex};
    }

    public static void deleteTarget(int[] target) {
        if (target == null) return;
        GLES20.glDeleteFramebuffers(1, target, 0);
        // Offset 1 makes this delete the texture of the pair.
        GLES20.glDeleteTextures(1, target, 1);
    }

    /** Binds a target and makes it the whole viewport; returns the viewport it replaced. */
    static int[] bindTarget(int framebuffer, int width, int height) {
        int[] old = new int[4];
        // Saved so unbindTarget can restore the viewport.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, old, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glViewport(0, 0, width, height);
        return old;
    }

    static void unbindTarget(int[] oldViewport) {
        // Binds framebuffer 0, not whichever was bound before, so a caller drawing inside another
        // target must bind it again.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // With no saved viewport, or one of zero size, the target's viewport is left in place.
        if (oldViewport != null && oldViewport[2] > 0 && oldViewport[3] > 0) {
            GLES20.glViewport(oldViewport[0], oldViewport[1], oldViewport[2], oldViewport[3]);
        }
    }

    /** Draws a texture of the target through the quad program with the two matrices and an alpha. */
    public static void drawQuad(int program, int target, int texture, float[] mvp, float[] texMatrix, float alpha) {
        GLES20.glUseProgram(program);
        // Looked up on each call; -1 when the program lacks the attribute.
        int aPosition = GLES20.glGetAttribLocation(program, "aPosition");
        int aTexCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, texture);
        // The sampler reads texture unit 0, where the texture was just bound.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "sTexture"), 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMvpMatrix"), 1, false, mvp, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uTexMatrix"), 1, false, texMatrix, 0);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(program, "uAlpha"), alpha);
        GLES20.glEnableVertexAttribArray(aPosition);
        // Two floats per vertex, tightly packed (stride 0).
        GLES20.glVertexAttribPointer(aPosition, 2, GLES20.GL_FLOAT, false, 0, QUAD);
        GLES20.glEnableVertexAttribArray(aTexCoord);
        GLES20.glVertexAttribPointer(aTexCoord, 2, GLES20.GL_FLOAT, false, 0, QUAD_TEX);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Nothing stays enabled or bound for the next renderer's draw.
        GLES20.glDisableVertexAttribArray(aPosition);
        GLES20.glDisableVertexAttribArray(aTexCoord);
        GLES20.glBindTexture(target, 0);
        GLES20.glUseProgram(0);
    }

    /** A texture matrix that mirrors around the texture centre. */
    static float[] mirrorMatrix(boolean mirrorX, boolean mirrorY) {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        // Translates to the centre, scales by -1, and translates back, so x becomes 1 - x: with
        // mirrorX, 0.2 maps to 0.8.
        Matrix.translateM(m, 0, 0.5f, 0.5f, 0f);
        Matrix.scaleM(m, 0, mirrorX ? -1f : 1f, mirrorY ? -1f : 1f, 1f);
        Matrix.translateM(m, 0, -0.5f, -0.5f, 0f);
        return m;
    }
}
