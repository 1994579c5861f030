/*
 * Blends four textures into one output in a single GL pass, with fixed weights in the fragment
 * shader. onInit finds the attribute and uniform locations for inputs 2 to 4 once the program is
 * linked, the setters store texture names, and onDrawArraysPre binds them to units 6, 7 and 8
 * before each draw. Input 1 is sampled as inputImageTexture, which this class does not bind.
 * Inputs 2 to 4 read one shared coordinate buffer built by setRotation.
 */
package com.ObdeTix.box;

import android.opengl.GLES30;

import com.ObdeTix.LanSongFilter.LanSongFilter;
import com.ObdeTix.LanSongFilter.Rotation;
import com.ObdeTix.LanSongFilter.util.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * 将4路输入纹理混合输出。
 */
public class LanSongMix4InputFilter extends LanSongFilter {

    /**
     * The output works out to 0.95·(0.85·(0.5·input1 + 0.5·input4) + 0.15·input3) + 0.05·input2, that
     * is, weights of 0.40375 for inputs 1 and 4, 0.1425 and 0.05.
     */
    public static final String DISSOLVE_BLEND_FRAGMENT_SHADER = "" +
            "varying highp vec2 textureCoordinate;\n" +
            " varying highp vec2 textureCoordinate2;\n" +
            " varying highp vec2 textureCoordinate3;\n" +
            " varying highp vec2 textureCoordinate4;\n" +
            "\n" +
            " uniform sampler2D inputImageTexture;\n" +
            " uniform sampler2D inputImageTexture2;\n" +
            " uniform sampler2D inputImageTexture3;\n" +
            " uniform sampler2D inputImageTexture4;\n" +
            " uniform lowp float mixturePercent;\n" +
            " \n" +
            " void main()\n" +
            " {\n" +
            "    highp vec4 textureColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    highp vec4 textureColor2 = texture2D(inputImageTexture2, textureCoordinate2);\n" +
            "    highp vec4 textureColor3 = texture2D(inputImageTexture3, textureCoordinate3);\n" +
            "    highp vec4 textureColor4 = texture2D(inputImageTexture4, textureCoordinate4);\n" +
            "    \n" +
            "    vec4 mixColor = mix(textureColor, textureColor4, 0.5);\n" +
            "    vec4 mixColor2 = mix(mixColor, textureColor3, 0.15);\n" +
            "    gl_FragColor = mix(mixColor2, textureColor2, 0.05);\n" +
            " }";
    /**
     * Texture name for input 2; like inputTexture3 and inputTexture4 it is -1 until its setter
     * runs.
     */
    public int inputTexture2 = -1;

    public LanSongMix4InputFilter() {
        // Four coordinate attributes, each copied as xy to its own varying; position passes
        // through unchanged.
        this("attribute vec4 position;\n" +
                "attribute vec4 inputTextureCoordinate;\n" +
                "attribute vec4 inputTextureCoordinate2;\n" +
                "attribute vec4 inputTextureCoordinate3;\n" +
                "attribute vec4 inputTextureCoordinate4;\n" +
                "varying vec2 textureCoordinate;\n" +
                "varying vec2 textureCoordinate2;\n" +
                "varying vec2 textureCoordinate3;\n" +
                "varying vec2 textureCoordinate4;\n" +
                "void main()\n" +
                "{    gl_Position = position;\n" +
                "    textureCoordinate = inputTextureCoordinate.xy;\n" +
                "    textureCoordinate2 = inputTextureCoordinate2.xy;\n" +
                "    textureCoordinate3 = inputTextureCoordinate3.xy;\n" +
                "    textureCoordinate4 = inputTextureCoordinate4.xy;\n" +
                "}", DISSOLVE_BLEND_FRAGMENT_SHADER);
    }

    /**
     * Locations filled by onInit; they hold nothing usable before it runs.
     */
    public int inputTextureUniform2, inputTextureUniform3,inputTextureUniform4;
    public int textureCoordLoc2, textureCoordLoc3,textureCoordLoc4;
    public int inputTexture3 = -1;
    public int inputTexture4 = -1;
    public static final float[] TEXTURE_ROTATED_180 = {
            1.0f, 0.0f, 0.0f, 0.0f,
            1.0f, 1.0f, 0.0f, 1.0f,
    };

    /**
     * Eight floats in direct, native-order bytes, replaced by each setRotation and read for all
     * three extra inputs.
     */
    private ByteBuffer textureCoordBuffer;

    /**
     * 构造函数，传入顶点着色器，片段着色器。
     *
     * @param vertexShader
     * @param fragmentShader
     */
    public LanSongMix4InputFilter(final String vertexShader, final String fragmentShader) {
        super(vertexShader, fragmentShader);
        // Starts as a 180° rotation flipped horizontally; this layout applies to inputs 2, 3 and 4
        // only.
        setRotation(Rotation.ROTATION_180, true, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /*
        把纹理贴图传递入片元着色器
     */
    @Override
    public void onDrawArraysPre() {

        // 实现imageTexture2的绘制。
        GlHelper.activeTexture(GLES30.GL_TEXTURE6);
        // Input 2 on unit 6; uniform1i gives the sampler the unit index 6, not the texture name.
        // Its 0.05 weight makes it the faintest input.
        GlHelper.bindTexture(GLES30.GL_TEXTURE_2D, inputTexture2);
        GlHelper.uniform1i(inputTextureUniform2, 6);
        GlHelper.enableVertexAttribArray(textureCoordLoc2);
        // Rewound before every pointer call, since the attribute reads from the buffer's current
        // position and the buffer is shared.
        textureCoordBuffer.position(0);

        GlHelper.glVertexAttribPointer(textureCoordLoc2, 2, GLES30.GL_FLOAT, false, 0, textureCoordBuffer);

        // 实现imageTexture3的绘制。
        GlHelper.activeTexture(GLES30.GL_TEXTURE7);
        // Input 3 on unit 7, with the same coordinates.
        GlHelper.bindTexture(GLES30.GL_TEXTURE_2D, inputTexture3);
        GlHelper.uniform1i(inputTextureUniform3, 7);
        GlHelper.enableVertexAttribArray(textureCoordLoc3);
        textureCoordBuffer.position(0);

        GlHelper.glVertexAttribPointer(textureCoordLoc3, 2, GLES30.GL_FLOAT, false, 0, textureCoordBuffer);
        // 实现imageTexture4的绘制。
        GlHelper.activeTexture(GLES30.GL_TEXTURE8);
        // Input 4 on unit 8; it has the same weight as input 1, so with inputs 1 and 4 at 1.0 and
        // the others at 0 the output is 0.8075.
        GlHelper.bindTexture(GLES30.GL_TEXTURE_2D, inputTexture4);
        GlHelper.uniform1i(inputTextureUniform4, 8);
        GlHelper.enableVertexAttribArray(textureCoordLoc4);
        textureCoordBuffer.position(0);

        GlHelper.glVertexAttribPointer(textureCoordLoc4, 2, GLES30.GL_FLOAT, false, 0, textureCoordBuffer);
    }

    @Override
    public void onInit(final int program) {
        // super.onInit comes first so getProgram returns the linked program these lookups need.
        super.onInit(program);

        textureCoordLoc2 = GlHelper.getAttribLocation(getProgram(), "inputTextureCoordinate2");
        textureCoordLoc3 = GlHelper.getAttribLocation(getProgram(), "inputTextureCoordinate3");
        textureCoordLoc4 = GlHelper.getAttribLocation(getProgram(), "inputTextureCoordinate4");
        inputTextureUniform2 = GlHelper.glGetUniformLocation(getProgram(), "inputImageTexture2");
        inputTextureUniform3 = GlHelper.glGetUniformLocation(getProgram(), "inputImageTexture3");
        inputTextureUniform4 = GlHelper.glGetUniformLocation(getProgram(), "inputImageTexture4");

        // Enabled here and again in every onDrawArraysPre.
        GlHelper.enableVertexAttribArray(textureCoordLoc2);
        GlHelper.enableVertexAttribArray(textureCoordLoc3);
        GlHelper.enableVertexAttribArray(textureCoordLoc4);
    }


    public void setRotation(final Rotation rotation,
                            final boolean flipHorizontal, final boolean flipVertical) {
        float[] textureCords = TextureRotationUtil.getRotation(rotation, flipHorizontal, flipVertical);
        // 32 bytes fit exactly 8 floats; getRotation returning more would make put throw
        // BufferOverflowException.
        final ByteBuffer buf = ByteBuffer
                .allocateDirect(32)
                .order(ByteOrder.nativeOrder());
        final FloatBuffer fb = buf.asFloatBuffer();
        fb.put(textureCords);
        // flip limits only the float view; the byte buffer keeps position 0 and limit 32 for the
        // GL pointer.
        fb.flip();
        textureCoordBuffer = buf;
    }


    /**
     * 设置新的贴图id值。
     *
     * @param textureId
     */
    public void setTextureId2(int textureId) {
        // Takes effect at the next draw, when onDrawArraysPre binds it.
        this.inputTexture2 = textureId;
    }


    /**
     * 设置新的贴图id值。
     *
     * @param textureId
     */
    public void setTextureId3(int textureId) {
        this.inputTexture3 = textureId;
    }

    public void setTextureId4(int textureId) {
        // Read at the next draw and bound to unit 8.
        this.inputTexture4 = textureId;
    }


}
