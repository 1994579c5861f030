/*
 * Keeps per-handle colour-key settings in a static map and applies them to a GL texture in one
 * shader pass. Handles come from setupModel, and any unknown handle gets a default model the first
 * time a setter, getter or mattingOneFrame touches it. Setters and getters lock on the class.
 * mattingOneFrame looks up the model and copies the pending background under that same lock, then
 * does its GL work outside it, lazily building the program, the output texture with its
 * framebuffer, and the background texture. releaseModelOnGPU runs on the GL thread to delete those
 * objects and drop the handle.
 */
package com.ObdeTix.box;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * The colour-key (green, blue or red screen) matting of one handle: its thresholds, level and
 * protected rectangle, and the GL pass that keys a 2D texture into a texture of its own.
 * The defaults and ranges are read under three names (a()..s(), getXxx..., xxx...), which all
 * answer from the same table. Thresholds are 0-255 values of the keyed channel.
 */
public class LSOColorNative {

    /**
     * Matting level percent; mattingOneFrame turns it into the shader edge (100 - level) / 400, so
     * the default 24 gives 0.19.
     */
    private static final int LEVEL_DEFAULT = 24;
    /**
     * Range and default for the low threshold of the keyed channel, on the 0-255 scale the shader
     * compares against.
     */
    private static final float MIN_LOWER = 0f, MIN_UPPER = 150f, MIN_DEFAULT = 60f;
    /**
     * Range and default for the high threshold; a pixel is keyed only when its channel value lies
     * between the low and the high threshold.
     */
    private static final float MAX_LOWER = 150f, MAX_UPPER = 250f, MAX_DEFAULT = 200f;

    /**
     * Settings and GL objects of one handle; the GL ids start at 0, which every GL path reads as
     * not yet created.
     */
    private static final class Model {
        float greenMin = MIN_DEFAULT, greenMax = MAX_DEFAULT;
        float blueMin = MIN_DEFAULT, blueMax = MAX_DEFAULT;
        float redMin = MIN_DEFAULT, redMax = MAX_DEFAULT;
        int level = LEVEL_DEFAULT;
        int type = LSOGreenMattingType.GREEN_MATTING.value();
        /**
         * Start x, start y, end x, end y, compared in the shader with texture coordinates 0 to 1;
         * the all-zero default fails the end-x-greater-than-start-x test, so nothing is held.
         */
        float[] holdRect = new float[4];
        float similarity = 0.4f, smoothness = 0.1f;
        boolean spill;
        /**
         * Background pixels, four bytes per pixel uploaded in R, G, B, A order; bgDirty asks the
         * next frame to upload them.
         */
        byte[] background;
        int bgWidth, bgHeight;
        boolean bgDirty;
        /**
         * Lazily created GL objects: the keying program, the uploaded background, the output
         * texture with its framebuffer, and the size the output was made for.
         */
        int program, bgTexture, outTexture, frameBuffer, outWidth, outHeight;
    }

    /**
     * All live handles, guarded by the class lock that every synchronized static method takes.
     */
    private static final Map<Long, Model> models = new HashMap<>();
    /**
     * Starts at 1 and only grows, so setupModel never returns 0 and never hands out a handle
     * twice, even after a release.
     */
    private static long nextHandle = 1;

    /**
     * Callers hold the class lock; an unknown handle, a released one included, gets a fresh
     * default model rather than an error.
     */
    private static synchronized Model model(long handle) {
        Model m = models.get(handle);
        if (m == null) {
            m = new Model();
            models.put(handle, m);
        }
        return m;
    }

    /**
     * Hands out a new handle with default settings.
     */
    public static synchronized long setupModel() {
        long h = nextHandle++;
        models.put(h, new Model());
        return h;
    }

    /** The model files of the native keyer; this keyer is a shader and reads none of them. */
    public static void loadModelPath(String dataA, String soA, String soB, String dataB) {
    }

    /**
     * Makes sure the given handle has a model, creating defaults if it is absent; an existing
     * model keeps its settings.
     */
    public static void setupModel2(long handle) {
        model(handle);
    }

    // ---- defaults and ranges, one table under three names ----
    public static int defaultLevelPercent() { return LEVEL_DEFAULT; }
    public static int greenMattingLevelDefault() { return LEVEL_DEFAULT; }
    public static int getDefaultGreenMattingLevel() { return LEVEL_DEFAULT; }
    public static int a() { return LEVEL_DEFAULT; }

    public static float greenMinThresholdLower() { return MIN_LOWER; }
    public static float greenMinThresholdUpper() { return MIN_UPPER; }
    public static float greenMinThresholdDefault() { return MIN_DEFAULT; }
    public static float greenMaxThresholdLower() { return MAX_LOWER; }
    public static float greenMaxThresholdUpper() { return MAX_UPPER; }
    public static float greenMaxThresholdDefault() { return MAX_DEFAULT; }
    public static float blueMinThresholdLower() { return MIN_LOWER; }
    public static float blueMinThresholdUpper() { return MIN_UPPER; }
    public static float blueMinThresholdDefault() { return MIN_DEFAULT; }
    public static float blueMaxThresholdLower() { return MAX_LOWER; }
    public static float blueMaxThresholdUpper() { return MAX_UPPER; }
    public static float blueMaxThresholdDefault() { return MAX_DEFAULT; }
    public static float redMinThresholdLower() { return MIN_LOWER; }
    public static float redMinThresholdUpper() { return MIN_UPPER; }
    public static float redMinThresholdDefault() { return MIN_DEFAULT; }
    public static float redMaxThresholdLower() { return MAX_LOWER; }
    public static float redMaxThresholdUpper() { return MAX_UPPER; }
    public static float redMaxThresholdDefault() { return MAX_DEFAULT; }

    public static float getGreenMinThresholdLower() { return greenMinThresholdLower(); }
    public static float getGreenMinThresholdUpper() { return greenMinThresholdUpper(); }
    public static float getGreenMinThresholdDefault() { return greenMinThresholdDefault(); }
    public static float getGreenMaxThresholdLower() { return greenMaxThresholdLower(); }
    public static float getGreenMaxThresholdUpper() { return greenMaxThresholdUpper(); }
    public static float getGreenMaxThresholdDefault() { return greenMaxThresholdDefault(); }
    public static float getBlueMinThresholdLower() { return blueMinThresholdLower(); }
    public static float getBlueMinThresholdUpper() { return blueMinThresholdUpper(); }
    public static float getBlueMinThresholdDefault() { return blueMinThresholdDefault(); }
    public static float getBlueMaxThresholdLower() { return blueMaxThresholdLower(); }
    public static float getBlueMaxThresholdUpper() { return blueMaxThresholdUpper(); }
    public static float getBlueMaxThresholdDefault() { return blueMaxThresholdDefault(); }
    public static float getRedMinThresholdLower() { return redMinThresholdLower(); }
    public static float getRedMinThresholdUpper() { return redMinThresholdUpper(); }
    public static float getRedMinThresholdDefault() { return redMinThresholdDefault(); }
    public static float getRedMaxThresholdLower() { return redMaxThresholdLower(); }
    public static float getRedMaxThresholdUpper() { return redMaxThresholdUpper(); }
    public static float getRedMaxThresholdDefault() { return redMaxThresholdDefault(); }

    // b, c, d green-min lower/upper/default; e, f, g green-max; h, i, j blue-min; k, l, m
    // blue-max; n, o, p red-min; q, r, s red-max.
    public static float b() { return greenMinThresholdLower(); }
    public static float c() { return greenMinThresholdUpper(); }
    public static float d() { return greenMinThresholdDefault(); }
    public static float e() { return greenMaxThresholdLower(); }
    public static float f() { return greenMaxThresholdUpper(); }
    public static float g() { return greenMaxThresholdDefault(); }
    public static float h() { return blueMinThresholdLower(); }
    public static float i() { return blueMinThresholdUpper(); }
    public static float j() { return blueMinThresholdDefault(); }
    public static float k() { return blueMaxThresholdLower(); }
    public static float l() { return blueMaxThresholdUpper(); }
    public static float m() { return blueMaxThresholdDefault(); }
    public static float n() { return redMinThresholdLower(); }
    public static float o() { return redMinThresholdUpper(); }
    public static float p() { return redMinThresholdDefault(); }
    public static float q() { return redMaxThresholdLower(); }
    public static float r() { return redMaxThresholdUpper(); }
    public static float s() { return redMaxThresholdDefault(); }

    // ---- per-handle settings ----
    public static synchronized void setGreenMinThreshold(long h, float v) { model(h).greenMin = v; }
    public static synchronized void setGreenMaxThreshold(long h, float v) { model(h).greenMax = v; }
    public static synchronized void setBlueMinThreshold(long h, float v) { model(h).blueMin = v; }
    public static synchronized void setBlueMaxThreshold(long h, float v) { model(h).blueMax = v; }
    public static synchronized void setRedMinThreshold(long h, float v) { model(h).redMin = v; }
    public static synchronized void setRedMaxThreshold(long h, float v) { model(h).redMax = v; }
    public static synchronized float getGreenMinThreshold(long h) { return model(h).greenMin; }
    public static synchronized float getGreenMaxThreshold(long h) { return model(h).greenMax; }
    public static synchronized float getBlueMinThreshold(long h) { return model(h).blueMin; }
    public static synchronized float getBlueMaxThreshold(long h) { return model(h).blueMax; }
    public static synchronized float getRedMinThreshold(long h) { return model(h).redMin; }
    public static synchronized float getRedMaxThreshold(long h) { return model(h).redMax; }

    /**
     * A higher percent lowers the shader edge: 100 gives 0 and 0 gives 0.25, so larger levels key
     * more of the colour.
     */
    public static synchronized void setMattingLevel(long h, int percent) { model(h).level = percent; }
    /**
     * Takes LSOGreenMattingType.value() codes: 2 picks the blue thresholds, 3 the red ones, 0
     * skips keying, and any other value keys green.
     */
    public static synchronized void setGreenMattingType(long h, int type) { model(h).type = type; }

    /**
     * A new array is stored on each call, so a frame reading holdRect sees either the old
     * rectangle or the new one whole.
     */
    public static synchronized void setMattingHoldRectPercent(long h, float sx, float sy, float ex, float ey) {
        model(h).holdRect = new float[]{sx, sy, ex, ey};
    }

    /**
     * Only records the bytes and marks them dirty; the texture is built on the GL thread by the
     * next mattingOneFrame for this handle.
     */
    public static synchronized void setBackGroundARGB(long h, int width, int height, byte[] rgba) {
        Model m = model(h);
        m.background = rgba;
        m.bgWidth = width;
        m.bgHeight = height;
        m.bgDirty = true;
    }

    public static synchronized void setHardWareSimilarityPercent(long h, float v) { model(h).similarity = v; }
    public static synchronized void setHardWareSmoothnessPercent(long h, float v) { model(h).smoothness = v; }
    public static synchronized float getHardWareSimilarityPercent(long h) { return model(h).similarity; }
    public static synchronized float getHardWareSmoothnessPercent(long h) { return model(h).smoothness; }
    /**
     * When on, the shader caps the keyed channel at the larger of the other two channels.
     */
    public static synchronized void setHardWareSpillEnable(long h, boolean enable) { model(h).spill = enable; }
    /** The hardware algorithm is not modelled: one GLES pass keys every frame. */
    public static void setUsingHardWareAlg(long h, boolean enable) { }

    // ---- the GL pass ----
    private static final String VERTEX = "attribute vec4 aPos;attribute vec2 aTex;varying vec2 vTex;"
            + "void main(){gl_Position=aPos;vTex=aTex;}";
    /**
     * For each pixel, k is the keyed channel and o the larger of the other two. Inside the
     * threshold range, alpha falls from 1 to 0 as k - o rises from uLevel to uLevel + 0.06. For
     * example, green 0.7 (178.5 of 255, inside 60-200) against red 0.3 gives 0.4, past 0.25 at
     * level 24, so alpha is 0. The hold rectangle forces alpha back to 1, colour is multiplied by
     * alpha, and the background fills the rest.
     */
    private static final String FRAGMENT = "precision mediump float;varying vec2 vTex;"
            + "uniform sampler2D sTex;uniform sampler2D sBg;uniform int uType;uniform vec2 uRange;"
            + "uniform float uLevel;uniform vec4 uHold;uniform int uBg;uniform float uSpill;"
            + "void main(){vec4 c=texture2D(sTex,vTex);float k;float o;"
            + "if(uType==2){k=c.b;o=max(c.r,c.g);}else if(uType==3){k=c.r;o=max(c.g,c.b);}else{k=c.g;o=max(c.r,c.b);}"
            + "float a=1.0;if(k*255.0>=uRange.x&&k*255.0<=uRange.y){a=1.0-smoothstep(uLevel,uLevel+0.06,k-o);}"
            + "if(uHold.z>uHold.x&&vTex.x>=uHold.x&&vTex.x<=uHold.z&&vTex.y>=uHold.y&&vTex.y<=uHold.w){a=1.0;}"
            + "vec3 rgb=c.rgb;if(uSpill>0.5){if(uType==2){rgb.b=min(rgb.b,o);}else if(uType==3){rgb.r=min(rgb.r,o);}else{rgb.g=min(rgb.g,o);}}"
            + "vec4 f=vec4(rgb*a,a);if(uBg==1){f=f+texture2D(sBg,vTex)*(1.0-a);}gl_FragColor=f;}";
    /**
     * Full-screen strip of four vertices, each x, y, u, v; the 16-byte stride lets aPos read from
     * float 0 and aTex from float 2 of the same buffer.
     */
    private static final FloatBuffer QUAD = ByteBuffer.allocateDirect(16 * 4).order(ByteOrder.nativeOrder())
            .asFloatBuffer().put(new float[]{-1, -1, 0, 0, 1, -1, 1, 0, -1, 1, 0, 1, 1, 1, 1, 1});

    /**
     * Keys the 2D texture of the given size by the handle's settings and returns the keyed
     * texture (the input itself when the type is NONE). Runs on the GL thread; the bound
     * framebuffer and viewport are kept.
     */
    public static int mattingOneFrame(long handle, int width, int height, int textureId) {
        Model m;
        // Only the lookup is locked; the GL work below runs without holding the class lock.
        synchronized (LSOColorNative.class) {
            m = model(handle);
        }
        // With type NONE the caller's texture comes back untouched and no GL objects are created.
        if (m.type == LSOGreenMattingType.NONE.value()) return textureId;
        // Saved before any bind below, since building the target also binds its framebuffer.
        int[] boundFb = new int[1], viewport = new int[4];
        GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, boundFb, 0);
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        if (m.program == 0) {
            m.program = buildProgram();
        }
        // Rebuilt on first use or when the input size changes; deleteTargets frees the old ids
        // first.
        if (m.outTexture == 0 || m.outWidth != width || m.outHeight != height) {
            deleteTargets(m);
            m.outTexture = newTexture(width, height, null);
            int[] fb = new int[1];
            GLES20.glGenFramebuffers(1, fb, 0);
            m.frameBuffer = fb[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m.frameBuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, m.outTexture, 0);
            m.outWidth = width;
            m.outHeight = height;
        }
        boolean bgDirty;
        byte[] bg;
        int bgWidth, bgHeight;
        // The background fields are copied and the dirty flag cleared under the lock, so a
        // setBackGroundARGB arriving during the upload sets the flag again and is uploaded on the
        // next frame.
        synchronized (LSOColorNative.class) {
            bgDirty = m.bgDirty;
            bg = m.background;
            bgWidth = m.bgWidth;
            bgHeight = m.bgHeight;
            m.bgDirty = false;
        }
        // The old background texture is deleted before its replacement is made, so each handle
        // keeps one at most.
        if (bgDirty) {
            if (m.bgTexture != 0) GLES20.glDeleteTextures(1, new int[]{m.bgTexture}, 0);
            m.bgTexture = newTexture(bgWidth, bgHeight, ByteBuffer.wrap(bg));
        }
        // The threshold pair follows the same type codes as the shader: blue for 2, red for 3,
        // green otherwise.
        float lo, hi;
        if (m.type == LSOGreenMattingType.BLUE_MATTING.value()) {
            lo = m.blueMin; hi = m.blueMax;
        } else if (m.type == LSOGreenMattingType.RED_MATTING.value()) {
            lo = m.redMin; hi = m.redMax;
        } else {
            lo = m.greenMin; hi = m.greenMax;
        }
        // Draws into the handle's own framebuffer at the input size.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, m.frameBuffer);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glUseProgram(m.program);
        int p = m.program;
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(p, "sTex"), 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, m.bgTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(p, "sBg"), 1);
        // With no background uploaded, unit 1 gets texture 0 and uBg is 0, so the shader leaves
        // keyed pixels transparent.
        GLES20.glUniform1i(GLES20.glGetUniformLocation(p, "uBg"), m.bgTexture != 0 ? 1 : 0);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(p, "uType"), m.type);
        GLES20.glUniform2f(GLES20.glGetUniformLocation(p, "uRange"), lo, hi);
        // The level percent becomes the smoothstep start: level 24 gives 76 / 400 = 0.19.
        GLES20.glUniform1f(GLES20.glGetUniformLocation(p, "uLevel"), (100 - m.level) / 400f);
        GLES20.glUniform4f(GLES20.glGetUniformLocation(p, "uHold"), m.holdRect[0], m.holdRect[1], m.holdRect[2], m.holdRect[3]);
        GLES20.glUniform1f(GLES20.glGetUniformLocation(p, "uSpill"), m.spill ? 1f : 0f);
        int aPos = GLES20.glGetAttribLocation(p, "aPos");
        int aTex = GLES20.glGetAttribLocation(p, "aTex");
        // The buffer position is the offset glVertexAttribPointer reads from, so it is set before
        // each pointer call.
        QUAD.position(0);
        GLES20.glVertexAttribPointer(aPos, 2, GLES20.GL_FLOAT, false, 16, QUAD);
        GLES20.glEnableVertexAttribArray(aPos);
        QUAD.position(2);
        GLES20.glVertexAttribPointer(aTex, 2, GLES20.GL_FLOAT, false, 16, QUAD);
        GLES20.glEnableVertexAttribArray(aTex);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(aPos);
        GLES20.glDisableVertexAttribArray(aTex);
        // Makes texture unit 0 active again, so the caller's later binds do not land on unit 1.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, boundFb[0]);
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
        // The output texture belongs to the handle and is drawn over by that handle's next frame.
        return m.outTexture;
    }

    /** Frees the handle's GL objects and forgets the handle. Runs on the GL thread. */
    public static void releaseModelOnGPU(long handle) {
        Model m;
        synchronized (LSOColorNative.class) {
            // Removal under the lock means a later call with this handle starts from a new default
            // model.
            m = models.remove(handle);
        }
        // An unknown or already released handle returns without any GL calls.
        if (m == null) return;
        deleteTargets(m);
        if (m.bgTexture != 0) GLES20.glDeleteTextures(1, new int[]{m.bgTexture}, 0);
        if (m.program != 0) GLES20.glDeleteProgram(m.program);
    }

    /**
     * Frees the output texture and framebuffer and zeroes both ids, which makes mattingOneFrame
     * rebuild them.
     */
    private static void deleteTargets(Model m) {
        if (m.outTexture != 0) GLES20.glDeleteTextures(1, new int[]{m.outTexture}, 0);
        if (m.frameBuffer != 0) GLES20.glDeleteFramebuffers(1, new int[]{m.frameBuffer}, 0);
        m.outTexture = m.frameBuffer = 0;
    }

    /**
     * Linear filtering and edge clamping; null pixels allocate storage without content, which the
     * output target relies on.
     */
    private static int newTexture(int width, int height, ByteBuffer pixels) {
        int[] tex = new int[1];
        GLES20.glGenTextures(1, tex, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
        return tex[0];
    }

    /**
     * The shaders are deleted once linked; GL keeps them until the program itself is deleted in
     * releaseModelOnGPU.
     */
    private static int buildProgram() {
        int program = GLES20.glCreateProgram();
        int vs = compile(GLES20.GL_VERTEX_SHADER, VERTEX);
        int fs = compile(GLES20.GL_FRAGMENT_SHADER, FRAGMENT);
        GLES20.glAttachShader(program, vs);
        GLES20.glAttachShader(program, fs);
        GLES20.glLinkProgram(program);
        GLES20.glDeleteShader(vs);
        GLES20.glDeleteShader(fs);
        return program;
    }

    private static int compile(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
