/*
 * Draws an input texture as a full-screen quad through a shader program. init builds the program
 * once on the GL thread and looks up the attribute and uniform locations. onDraw then feeds the
 * quad, binds the texture to unit 0 and calls the onDrawArraysPre hook before drawing. destroy
 * deletes the program and lets subclasses free their own GL objects. The output size is only
 * stored, for subclasses to use.
 */
package com.ObdeTix.LanSongFilter;

import android.opengl.GLES20;

import com.ObdeTix.box.GlState;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * A one-pass GL filter: draws its input texture over the bound framebuffer through its shaders.
 * The attribute and uniform names (position, inputTextureCoordinate, inputImageTexture) are the
 * ones its subclasses' shaders use. Subclasses hook in at onInit, onDrawArraysPre and onDestroy.
 */
public class LanSongFilter {
    public static final String NO_FILTER_VERTEX_SHADER = "attribute vec4 position;\n"
            + "attribute vec4 inputTextureCoordinate;\n"
            + "varying vec2 textureCoordinate;\n"
            + "void main() {\n"
            + "    gl_Position = position;\n"
            + "    textureCoordinate = inputTextureCoordinate.xy;\n"
            + "}";
    public static final String NO_FILTER_FRAGMENT_SHADER = "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "void main() {\n"
            + "    gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n"
            + "}";

    /**
     * Triangle-strip corners in the order bottom-left, bottom-right, top-left, top-right, in clip
     * space; TEXTURE gives the texture coordinates of the same corners in the same order.
     */
    private static final float[] CUBE = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEXTURE = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    private final String vertexShader;
    private final String fragmentShader;
    /**
     * Direct buffers in native byte order, as glVertexAttribPointer needs for client-side vertex
     * arrays.
     */
    private final FloatBuffer cubeBuffer = buffer(CUBE);
    private final FloatBuffer textureBuffer = buffer(TEXTURE);
    private int program;
    private int attribPosition, attribTextureCoordinate, uniformTexture;
    private boolean initialized;
    protected int outputWidth, outputHeight;

    public LanSongFilter() {
        this(NO_FILTER_VERTEX_SHADER, NO_FILTER_FRAGMENT_SHADER);
    }

    public LanSongFilter(String vertexShader, String fragmentShader) {
        this.vertexShader = vertexShader;
        this.fragmentShader = fragmentShader;
    }

    private static FloatBuffer buffer(float[] v) {
        // Allocates 4 bytes per float, and resets the position to 0 after the put so GL reads from
        // the first value.
        FloatBuffer b = ByteBuffer.allocateDirect(v.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        b.put(v).position(0);
        return b;
    }

    /** Builds the program on the GL thread, once. */
    public final void init() {
        // Later calls return at once, so init may be called before every draw and still builds the
        // program only once.
        if (initialized) return;
        program = GlState.createProgram(vertexShader, fragmentShader);
        onInit(program);
        initialized = true;
    }

    /**
     * Overrides must still call this, because onDraw uses the three locations it stores.
     */
    public void onInit(int program) {
        attribPosition = GLES20.glGetAttribLocation(program, "position");
        attribTextureCoordinate = GLES20.glGetAttribLocation(program, "inputTextureCoordinate");
        uniformTexture = GLES20.glGetUniformLocation(program, "inputImageTexture");
    }

    public int getProgram() {
        return program;
    }

    public void onOutputSizeChanged(int width, int height) {
        outputWidth = width;
        outputHeight = height;
    }

    /** Called with the program in use and the input bound, just before the quad is drawn. */
    public void onDrawArraysPre() {
    }

    public void onDraw(int textureId) {
        // Does nothing before init, so a frame drawn before the program exists is skipped.
        if (!initialized) return;
        GLES20.glUseProgram(program);
        // Both buffers are rewound on every draw because GL reads from each buffer's current
        // position.
        cubeBuffer.position(0);
        GLES20.glVertexAttribPointer(attribPosition, 2, GLES20.GL_FLOAT, false, 0, cubeBuffer);
        GLES20.glEnableVertexAttribArray(attribPosition);
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(attribTextureCoordinate, 2, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GLES20.glEnableVertexAttribArray(attribTextureCoordinate);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(uniformTexture, 0);
        // The hook runs with this program in use and unit 0 active, so uniforms a subclass sets
        // there go to this program.
        onDrawArraysPre();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(attribPosition);
        GLES20.glDisableVertexAttribArray(attribTextureCoordinate);
        // Unbinds the input so the next filter starts with no texture bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }

    public final void destroy() {
        // Clears the flag first, so a later init builds a fresh program; onDestroy runs after the
        // program is gone.
        if (!initialized) return;
        initialized = false;
        GLES20.glDeleteProgram(program);
        program = 0;
        onDestroy();
    }

    public void onDestroy() {
    }
}
