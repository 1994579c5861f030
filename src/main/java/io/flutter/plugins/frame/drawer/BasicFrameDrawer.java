/*
 * Draws a texture onto a four-vertex quad with an OpenGL ES program that uses one of four fragment
 * shaders: plain, vertically flipped, green-screen keyed, or flipped and keyed. The (flip,
 * isGreen) constructor picks the shader, and changeGreen (which also applies a mirror request
 * stored by mirror) rebuilds the program and reruns onInit so the cached attribute and uniform
 * locations match it. init must run on the GL thread before onDraw. onDraw binds the program,
 * drains queued tasks, feeds the vertex and texture-coordinate buffers, sets the threshold and
 * mirror uniforms and draws. destroy drains the queue and releases the program, and subclasses
 * hook in through onInit, onUninit, beforeDrawArrays and getTarget.
 */
package io.flutter.plugins.frame.drawer;

import android.opengl.GLES30;

import io.flutter.plugins.frame.util.OpenGlUtils;
import io.flutter.plugins.frame.util.Program;

import java.nio.FloatBuffer;
import java.util.LinkedList;

public class BasicFrameDrawer {
    // 普通着色器
    public static final String VERTEX_SHADER = "" +
            "attribute vec4 position;\n" +
            "attribute vec4 inputTextureCoordinate;\n" +
            " \n" +
            "varying vec2 textureCoordinate;\n" +
            " \n" +
            "void main()\n" +
            "{\n" +
            "    gl_Position = position;\n" +
            "    textureCoordinate = inputTextureCoordinate.xy;\n" +
            "}";
    /**
     * Samples the texture as is, or with x replaced by 1 - x when mirror is true, so a fragment at
     * x = 0.2 reads texel x = 0.8. greenThreshold is declared here as well, so all four shaders
     * expose the same uniforms, but this shader never reads it.
     */
    public static final String FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
                   "precision mediump float;\n" +
                   "uniform float greenThreshold;\n" +
                    "uniform bool mirror;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "\n" +
                    "void main() {\n" +
                    "    if (mirror) {\n" +
                    "        gl_FragColor = texture2D(inputImageTexture, vec2(1.0 - textureCoordinate.x, textureCoordinate.y));\n" +
                    "    } else {\n" +
                    "        gl_FragColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                    "    }\n" +
                    "}";
    /**
     * Keys out green: alpha is 1 - smoothstep(0, 0.15, g - (r + b) / 2), cubed, then snapped to
     * transparent black below greenThreshold or to fully opaque otherwise. For r = b = 0.2 and g =
     * 0.8 the delta is 0.6, which gives alpha 0, so the pixel is dropped. A delta of 0.075 gives
     * smoothstep 0.5 and alpha 0.5, and cubing that gives 0.125, which stays opaque against the
     * default threshold of 0.05.
     */
    public static final String GREEN_FRAGMENT_SHADER =
           "varying highp vec2 textureCoordinate;\n" +
            "precision mediump float;\n" +
            "uniform float greenThreshold;\n" +
            "uniform bool mirror;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "\n" +
            "void main() {\n" +
            "    vec4 texColor;\n" +
            "    if (mirror) {\n" +
            "        texColor = texture2D(inputImageTexture, vec2(1.0 - textureCoordinate.x, textureCoordinate.y));\n" +
            "    } else {\n" +
            "        texColor = texture2D(inputImageTexture, textureCoordinate);\n" +
            "    }\n" +
            "    float rbAverage = texColor.r * 0.5 + texColor.b * 0.5;\n" +
            "    float gDelta = texColor.g - rbAverage;\n" +
            "    texColor.a = 1.0 - smoothstep(0.0, 0.15, gDelta);\n" +
            "    texColor.a = texColor.a * texColor.a * texColor.a;\n" +
            "    if (texColor.a < greenThreshold) {\n" +
            "        texColor.a = 0.0;\n" +
            "        texColor.rgb = vec3(0.0);\n" +
            "    } else {\n" +
            "       texColor.a = 1.0;\n" +
            "    }\n" +
            "    gl_FragColor = texColor;\n" +
            "}";


    // Y轴翻转着色器
    public static final String FLIP_FRAGMENT_SHADER =
                    "varying highp vec2 textureCoordinate;\n" +
                    "precision mediump float;\n" +
                    "uniform float greenThreshold;\n" +
                    "uniform bool mirror;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "\n" +
                    "void main() {\n" +
                    "    if (mirror) {\n" +
                    "        gl_FragColor = texture2D(inputImageTexture, vec2(1.0 - textureCoordinate.x, 1.0 - textureCoordinate.y));\n" +
                    "    } else {\n" +
                    "        gl_FragColor = texture2D(inputImageTexture, vec2(textureCoordinate.x, 1.0 - textureCoordinate.y));\n" +
                    "    }\n" +
                    "}";
    /**
     * Same keying as GREEN_FRAGMENT_SHADER, but it samples at 1 - y, and also at 1 - x when mirror
     * is true.
     */
    public static final String FLIP_GREEN_FRAGMENT_SHADER =
            "varying highp vec2 textureCoordinate;\n" +
                    "precision mediump float;\n" +
                    "uniform float greenThreshold;\n" +
                    "uniform bool mirror;\n" +
                    "uniform sampler2D inputImageTexture;\n" +
                    "\n" +
                    "void main() {\n" +
                    "    vec4 texColor;\n" +
                    "    if (mirror) {\n" +
                    "        texColor = texture2D(inputImageTexture, vec2(1.0 - textureCoordinate.x, 1.0 - textureCoordinate.y));\n" +
                    "    } else {\n" +
                    "        texColor = texture2D(inputImageTexture, vec2(textureCoordinate.x, 1.0 - textureCoordinate.y));\n" +
                    "    }\n" +
                    "    float rbAverage = texColor.r * 0.5 + texColor.b * 0.5;\n" +
                    "    float gDelta = texColor.g - rbAverage;\n" +
                    "    texColor.a = 1.0 - smoothstep(0.0, 0.15, gDelta);\n" +
                    "    texColor.a = texColor.a * texColor.a * texColor.a;\n" +
                    "    if (texColor.a < greenThreshold) {\n" +
                    "        texColor.a = 0.0;\n" +
                    "        texColor.rgb = vec3(0.0);\n" +
                    "    } else {\n" +
                    "       texColor.a = 1.0;\n" +
                    "    }\n" +
                    "    gl_FragColor = texColor;\n" +
                    "}";

    // Shader 程序
    protected Program mProgram;
    // 变换矩阵
    protected float[] mTextureMatrix;
    // 标记是否初始化
    private boolean mIsInitialized;
    // Y轴翻转
    private boolean mFlip = false;
    /**
     * Mirror value actually sent to the shader uniform; it changes only when checkFlip copies
     * tempMirror into it.
     */
    private boolean mMirror = false;
    /**
     * Mirror value requested through mirror(); it waits here until changeGreen runs checkFlip.
     */
    private boolean tempMirror = false;
    /**
     * Compared in changeGreen so the program is not rebuilt when the requested value is already in
     * use.
     */
    private volatile boolean mGreen = false;

    /**
     * Takes the given shader sources as they are, while mFlip and mGreen stay false. A later
     * rebuild by changeGreen or checkFlip therefore swaps in one of the built-in fragment shaders.
     * The program is only created here and is built later in onInit.
     */
    public BasicFrameDrawer(String vertexShader, String fragmentShader){
        mProgram = new Program(vertexShader, fragmentShader);
    }

    public BasicFrameDrawer(){
        this(false, false);
    }

    public BasicFrameDrawer(boolean flip, boolean isGreen) {
        // Nested choice: flip and green give FLIP_GREEN_FRAGMENT_SHADER, flip alone gives
        // FLIP_FRAGMENT_SHADER, green alone gives GREEN_FRAGMENT_SHADER, and neither gives
        // FRAGMENT_SHADER.
        this(VERTEX_SHADER, flip? isGreen? FLIP_GREEN_FRAGMENT_SHADER : FLIP_FRAGMENT_SHADER : isGreen?GREEN_FRAGMENT_SHADER:FRAGMENT_SHADER);
        mFlip = flip;
        mGreen = isGreen;
    }

    // GL 程序索引
    private int mGLAttribPosition;
    private int mGLUniformTexture;
    private int mGLAttribTextureCoordinate;
    private int mGLmUniformGreenThreshold;
    private int mGLmUniformMirror;

    /**
     * 初始化 Shader 程序
     */
    public final void init() {
        // onInit issues GL calls, so init needs a current GL context on the calling thread.
        onInit();
        mIsInitialized = true;
    }

    /**
     * 子类重写实现
     */
    protected void onInit() {
        // The program is built before its id is used for location queries. These cached indices
        // belong to this program only, which is why every rebuild reruns this method.
        mProgram.build();
        mGLAttribPosition = GLES30.glGetAttribLocation(mProgram.getProgramId(), "position");
        mGLmUniformGreenThreshold = GLES30.glGetUniformLocation(mProgram.getProgramId(), "greenThreshold");
        mGLmUniformMirror = GLES30.glGetUniformLocation(mProgram.getProgramId(), "mirror");
        mGLUniformTexture = GLES30.glGetUniformLocation(mProgram.getProgramId(), "inputImageTexture");
        mGLAttribTextureCoordinate = GLES30.glGetAttribLocation(mProgram.getProgramId(),
                "inputTextureCoordinate");
        mIsInitialized = true;
    }

    /**
     * 释放 Shader
     */
    public final void destroy() {
        // Queued tasks run before teardown, while the program still exists.
        runPendingOnDrawTasks();
        // The subclass hook runs before the program is destroyed, so it can still rely on program
        // state.
        onUninit();
        mIsInitialized = false;
        mProgram.destroy();
    }

    /**
     * 子类重写实现
     */
    protected void onUninit() {
    }

    /**
     * 设置纹理变换矩阵
     * @param texMatrix 纹理变换矩阵
     */
    public void setTextureTransform(float[] texMatrix) {
        // Keeps the caller's array by reference, so later changes made by the caller show up here.
        mTextureMatrix = texMatrix;
    }

    /**
     * 返回 Shader 程序是否已经初始化
     * @return 是否已经初始化
     */
    public boolean isInitialized() {
        return mIsInitialized;
    }

    // 要渲染的逻辑集合(需要处理的任务队列)
    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<>();

    // 保证线程间可见 volatile
    private volatile float mGreenThreshold = 0.05f;
    /**
     * Can be called from any thread, and the volatile field lets the next onDraw read the new
     * value. Keyed pixels whose alpha falls below this value become transparent.
     */
    public void setGreenThreshold(float threshold) {
        mGreenThreshold = threshold;
    }

    public void changeGreen(boolean isGreen) {
        // A pending mirror change is applied first, which may rebuild the program even when the
        // green flag itself is unchanged.
        checkFlip();
        if (mGreen == isGreen) {
            return;
        }
        mGreen = isGreen;
        // Swaps in the shader for the new flag and reruns onInit to refresh the locations; because
        // these are GL calls, callers need the GL thread.
        if (mProgram != null) {
            mProgram.destroy();
            mProgram = new Program(VERTEX_SHADER, mFlip? mGreen? FLIP_GREEN_FRAGMENT_SHADER : FLIP_FRAGMENT_SHADER : mGreen?GREEN_FRAGMENT_SHADER:FRAGMENT_SHADER);
            onInit();
        }
    }

    public void mirror(boolean mirror) {
        // Only records the request; the shader keeps the old mirror value until changeGreen
        // triggers checkFlip.
        tempMirror = mirror;
    }

    private void checkFlip() {
        if (mMirror != tempMirror){
            mMirror = tempMirror;
            if (mProgram != null) {
                mProgram.destroy();
                // The shader choice depends only on mFlip and mGreen, because mirroring reaches
                // the shader through the uniform set in onDraw.
                mProgram = new Program(VERTEX_SHADER, mFlip? mGreen? FLIP_GREEN_FRAGMENT_SHADER : FLIP_FRAGMENT_SHADER : mGreen?GREEN_FRAGMENT_SHADER:FRAGMENT_SHADER);
                onInit();
            }
        }
    }

    /**
     * 绘制纹理
     * @param textureId 纹理 id
     * @param gLCubeBuffer 顶点坐标缓冲
     * @param gLTextureBuffer 纹理缓冲
     */
    public void onDraw(final int textureId, final FloatBuffer gLCubeBuffer,
                       final FloatBuffer gLTextureBuffer) {
        // The program is bound before the queue drains, so queued tasks that set uniforms act on
        // this program.
        GLES30.glUseProgram(mProgram.getProgramId());

        // 执行队列中的程序
        runPendingOnDrawTasks();

        // 如果 Shader 未初始化，取消绘制
        if (!mIsInitialized) {
            // Leaves the program bound but draws nothing.
            return;
        }

        // The position is reset because glVertexAttribPointer reads a client buffer from its
        // current position. Each vertex is two tightly packed floats, so four vertices need eight
        // floats in each buffer.
        gLCubeBuffer.position(0);
        GLES30.glVertexAttribPointer(mGLAttribPosition, 2, GLES30.GL_FLOAT, false, 0, gLCubeBuffer);
        GLES30.glEnableVertexAttribArray(mGLAttribPosition);

        gLTextureBuffer.position(0);
        GLES30.glVertexAttribPointer(mGLAttribTextureCoordinate, 2, GLES30.GL_FLOAT, false, 0, gLTextureBuffer);
        GLES30.glEnableVertexAttribArray(mGLAttribTextureCoordinate);

        GLES30.glUniform1f(mGLmUniformGreenThreshold, mGreenThreshold);
        // GLSL bool uniforms are set through integers, with 1 meaning true.
        GLES30.glUniform1i(mGLmUniformMirror, mMirror?1:0);

        // -1 表示没有纹理
        if (textureId != -1) {
            // Sampler value 0 refers to texture unit 0, which is activated here. With -1, nothing
            // is bound, and the shader samples whatever texture is already on unit 0.
            GLES30.glActiveTexture(GLES30.GL_TEXTURE0);
            OpenGlUtils.bindTexture(getTarget(), textureId);
            GLES30.glUniform1i(mGLUniformTexture, 0);
        }
        // Subclass hook that runs after the standard uniforms and texture are set, right before
        // drawing.
        beforeDrawArrays(textureId);
        // Four vertices drawn as a triangle strip form one quad made of two triangles.
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4);
        GLES30.glDisableVertexAttribArray(mGLAttribPosition);
        GLES30.glDisableVertexAttribArray(mGLAttribTextureCoordinate);
        // Unbinds the same target that was used for binding, so later GL work does not see this
        // texture.
        OpenGlUtils.bindTexture(getTarget(), 0);
    }

    protected void beforeDrawArrays(int textureId) {
    }

    /**
     * 执行队列中的逻辑
     */
    protected void runPendingOnDrawTasks() {
        LinkedList<Runnable> tasks;
        // The queue is copied and cleared under the lock, and the tasks then run outside it.
        // Threads adding tasks are not held up while tasks run, and anything added meanwhile waits
        // for the next drain.
        synchronized(mRunOnDraw) {
            tasks = new LinkedList<>(mRunOnDraw);
            mRunOnDraw.clear();
        }
        while (!tasks.isEmpty()) {
            tasks.removeFirst().run();
        }
    }

    /**
     * 返回纹理目标，子类重写实现
     * @return 纹理目标
     */
    public int getTarget() {
        // Subclasses can return another target; onDraw uses the returned target both to bind and
        // to unbind the texture.
        return GLES30.GL_TEXTURE_2D;
    }

    /**
     * 输出尺寸变化，子类重写实现
     * @param width 输出宽度
     * @param height 输出高度
     */
    public void onOutputSizeChanged(final int width, final int height) {
    }

}
