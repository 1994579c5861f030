/*
 * Wraps one native effects engine, which applies beauty, makeup, filters, segmentation and effects
 * to camera frames. It holds the engine's address in mEnginePtr and passes that address as the
 * first argument of almost every private native method. The native library is loaded once per
 * class. Each constructor throws InitializationException if that load failed or if native init
 * returns a 0 handle. On success the constructor registers the engine with QueenMaterial and tells
 * the observer. A typical frame sets an input (texture, bitmap, byte array or native buffer), sets
 * the output, then calls render or renderTexture. Many public methods check the engine state, call
 * native, then report the same arguments to the observer from EngineObserverManager. release frees
 * Java-side textures and the native engine, then zeroes the handle so that later checked calls
 * throw.
 */
package com.aliyun.android.libqueen;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.aliyun.android.libqueen.exception.InitializationException;
import com.aliyun.android.libqueen.node.BaseHandle;
import com.aliyun.android.libqueen.util.ContextManager;
import com.aliyun.android.libqueen.util.DefaultEngineObserver.EngineObserverManager;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Each instance owns one native handle. Only release and getEngineRuntimeInfo are synchronized.
 * The data and buffer entry points call QueenUtil.checkGLThread against the thread recorded in
 * mGlThreadId.
 */
@SuppressWarnings("unused")
public class QueenEngine {
    static final private String TAG = "QueenEngine";
    /**
     * Set once, when the class loads, by the static block below. All instances share it, and each
     * constructor checks it before touching native code.
     */
    private static boolean sLibraryLoaded;
    /**
     * Holds the load failure cause copied from QueenLoader. It is handed to
     * InitializationException when a constructor finds the library missing, so callers see the
     * original error.
     */
    private static Throwable sThrowable;
    /**
     * Holds the application context, not the caller's context. It is set only during construction
     * and stays null if construction throws before that point.
     */
    private Context mContext;
    /**
     * Created by the first setInputBitMap call and reused on later calls. release frees it and
     * sets it to null.
     */
    private Texture2D mInputTexture = null;
    /**
     * One wrapper object is reused across every autoGenOutTexture call, so callers all receive the
     * same instance, re-initialized each time.
     */
    private Texture2D mOutTexture = null;
    /**
     * Holds the textures handed out by createTexture2D. release calls release on each one before
     * the native engine is freed.
     */
    private ArrayList<BaseHandle> mHandles = new ArrayList<BaseHandle>();
    /**
     * A value of -1 means the GL thread is not known yet. The first render or renderTexture call
     * records its thread here, and setGlThreadId can overwrite it.
     */
    private long mGlThreadId = -1;
    /**
     * Native engine address. A value of 0 means init failed or release has run, and initialized
     * and checkEngineState test exactly that.
     */
    private long mEnginePtr;
    /**
     * Lazily built cache for hashCodeStr.
     */
    private String mHashCodeStr = null;
    static {
        // Runs once when the class loads, before any constructor. A load failure is recorded
        // rather than thrown, so each constructor can throw InitializationException with the
        // stored cause.
        sLibraryLoaded = QueenLoader.initialize();
        sThrowable = QueenLoader.sThrowable;
    }

    /*  ---  init and release  ---  */

    /**
     * 创建引擎实例，主要初始化算法
     *
     * @param context           环境
     * @param toScreen          对应 QueenConfig.toScreen
     * @throws InitializationException 引擎初始化异常
     */
    public QueenEngine(Context context, boolean toScreen) throws InitializationException {
        // Delegates with withContext set to false.
        this(context, false, toScreen);
    }

    /**
     * 创建引擎实例，主要初始化算法
     *
     * @param context 环境
     * @throws InitializationException 引擎初始化异常
     */
    public QueenEngine(Context context) throws InitializationException {
        // Delegates with toScreen set to false, so both flags end up false.
        this(context, false);
    }

    /**
     * 创建引擎实例，主要初始化算法
     *
     * @param context 环境
     * @param withContext 是否与环境相关
     * @param toScreen 对应 QueenConfig.toScreen
     * @throws InitializationException initialization exception
     */
    public QueenEngine(Context context, boolean withContext, boolean toScreen)
            throws InitializationException {
    	// Builds a new config with only these two fields set; all other fields keep QueenConfig's
    	// defaults.
    	QueenConfig config = new QueenConfig();
    	config.withContext = withContext;
    	config.toScreen = toScreen;
    	init(context, config);
    }
    
    /**
     *	创建引擎实例，主要初始化算法
     * @param context context
     * @param config 配置信息
     * @throws InitializationException initialization exception
     */
    public QueenEngine(Context context, QueenConfig config) throws InitializationException {
    	// The caller's config object may be modified here: initInner fills in cachePath if it is
    	// null.
    	init(context, config);
    }


    /***
     * init queen engine
     * @param context context
     * @param config config
     * @throws InitializationException initialization exception
     */
    private void init(Context context, QueenConfig config) throws InitializationException {
        // beforeInit fires before any check, so the observer sees the attempt even when the
        // library failed to load.
        EngineObserverManager.getInstance().getEngineObserver().beforeInit(context, config);
        if (!isLibraryLoaded()) {
            throw new InitializationException(sThrowable);
        }
        // initInner stores the native handle in mEnginePtr. A 0 handle means native init failed,
        // which the next check turns into an exception.
        initInner(context, config);
        if (!initialized()) {
            throw new InitializationException("queen engine initialize failure");
        }
        // Runs only after the handle is known to be nonzero, because setAlgModelPath receives this
        // engine.
        QueenMaterial.getInstance().setAlgModelPath(this);
        EngineObserverManager.getInstance().getEngineObserver().afterInit(context, config, 
        		this);
    }
    
    /***
     * 初始化queen engine
     * @param context context
     * @param config config
     */
    private void initInner(Context context, QueenConfig config) {
        // The context and cachePath are prepared before nInit, so native code receives the
        // application context and a cache directory that is never null.
        if (isLibraryLoaded()) {
            mContext = context.getApplicationContext();
            // ContextManager receives the context exactly as passed, while mContext keeps the
            // application context.
            ContextManager.setContext(context);
            // A null cachePath is replaced with the app cache directory. This writes into the
            // caller's QueenConfig object.
            if (null == config.cachePath) {
                config.cachePath = mContext.getCacheDir().getPath();
            }
            mEnginePtr = nInit(mContext, config);
        }
    }

    
    /**
     * 使用已有的queen算法引擎创建实例
     * @param context   环境
     * @param enginePtr queen算法引擎地址
     * @param config    初始化参数信息
     *
     * @throws InitializationException initialization exception
     */
    public QueenEngine(Context context, long enginePtr, QueenConfig config) throws InitializationException {
        // This path has no beforeInit callback; the observer is only notified through afterInit
        // once everything succeeds.
        if (!isLibraryLoaded()) {
            throw new InitializationException(sThrowable);
        }
        mContext = context.getApplicationContext();
        ContextManager.setContext(context);
        if (null == config.cachePath) {
            config.cachePath = mContext.getCacheDir().getPath();
        }
        // 引擎地址无效时直接抛出异常
        if (0 != enginePtr) {
            // The returned value becomes this instance's handle. The initialized check below
            // rejects a 0 result.
            mEnginePtr = nInitWithEnginePtr(enginePtr, mContext, config);
        } else {
            throw new InitializationException("invalid instancePrt");
        }
        // In this constructor, setAlgModelPath runs before the initialized check. In init it runs
        // after.
        QueenMaterial.getInstance().setAlgModelPath(this);
        if (!initialized()) {
            throw new InitializationException("queen engine initialize failure");
        }
        EngineObserverManager.getInstance().getEngineObserver().afterInit(context, config, this);
    }
    
    /**
     * The string is computed once from Object.hashCode, since this class does not override it, and
     * the same value is returned for the instance's whole lifetime.
     */
    public String hashCodeStr() {
    	if (null == mHashCodeStr) {
    		mHashCodeStr = String.valueOf(hashCode());
    	}
    	return mHashCodeStr;
    }

    private boolean initialized() {
        // A nonzero handle is the only test; it does not ask native code whether the engine is
        // still usable.
        return 0 != mEnginePtr;
    }

    private void checkEngineState() {
        // Throws an unchecked IllegalStateException rather than returning a status, so any guarded
        // call made after release or a failed init fails immediately.
        if (!initialized()) {
            throw new IllegalStateException("queen engine is illegal state");
        }
    }

    /**
     * 获取queen引擎的地址
     *
     * @return queen引擎的地址
     */
    public long getEngineHandler() {
        // Returns 0 after release; no state check runs here.
        return mEnginePtr;
    }

    /* ---  QueenEngine configure functions  --- */
    /**
     * 设置算法相关资源文件目录
     **/
    public void setAlgResourcePath(int type, String path) {
        checkEngineState();
        // type selects the algorithm whose resource directory is set.
        nSetAlgResourcePath(mEnginePtr, type, path);
    }

    /**
     * 设置算法帧处理间隔
     */
    void setAlgFrameInterval(int type, int interval) {
        // Package-private, and it sends no observer callback, unlike the public setters.
        checkEngineState();
        nSetAlgFrameInterval(mEnginePtr, type, interval);
    }

    /**
     * 设置算法异步执行
     */
    public void setAlgAsych(int type, boolean async) {
        checkEngineState();
        // The observer is notified only after the native call returns.
        nSetAlgAsych(mEnginePtr, type, async);
        EngineObserverManager.getInstance().getEngineObserver().afterSetAlgAsych(type, async);
    }

    /* ---  QueenEngine input setup functions  ---*/
    /**
     * 设置输入源信息
     *
     * @param inputTexture 硬件输入纹理id
     * @param width        视频源的宽度
     * @param height       视频源的长度
     * @param isOES        是否是oes纹理
     */
    public void setInputTexture(int inputTexture, int width, int height, boolean isOES) {
        checkEngineState();
        // The log line includes the calling thread id, which helps match this setup with the
        // thread that later renders.
        Log.i("QueenEngine#", mEnginePtr + " setInputTexture [textureId: " + inputTexture+ ", width: " + width + ", height: " + height + ", isOES: " + isOES + ", thread_id: " + Thread.currentThread().getId() + "]");
        // Registers an externally owned texture. This class keeps no reference to it and will not
        // release it.
        nSetInputTexture(mEnginePtr, inputTexture, width, height, isOES);
        EngineObserverManager.getInstance().getEngineObserver().
        		afterSetInputTexture(inputTexture, width, height, isOES);
    }

    /**
     * update input texture id
     * @param inputTextureId input texture id
     */
    public void updateInputTexture(int inputTextureId){
        checkEngineState();
        // Swaps only the texture id. The size and OES flag from the last setInputTexture call are
        // left as they are.
        nUpdateInputTextureId(mEnginePtr, inputTextureId);
        EngineObserverManager.getInstance().getEngineObserver().
        		afterUpdateInputTexture(inputTextureId);
    }

    /**
     * 设置输入图片，默认和设置输入源冲突
     *
     * @param bitmap 输入图片的bitmap
     */
    public void setInputBitMap(Bitmap bitmap) {
        checkEngineState();
        // On the first call a texture is created from the bitmap and registered with native. Later
        // calls only upload new pixels into the same texture and do not call nSetInputTexture
        // again, so the registered width and height stay those of the first bitmap.
        if (null == mInputTexture) {
            mInputTexture = new Texture2D(mEnginePtr);
            mInputTexture.initWithBitmap(bitmap);
            // isOES是false
            nSetInputTexture(mEnginePtr,
                    mInputTexture.getTextureId(), bitmap.getWidth(), bitmap.getHeight(), false);
            // These flip values are applied only on the first bitmap. They go through the public
            // setters, so the observer also receives afterSetInputFlip and
            // afterSetRenderAndFaceFlip.
            setInputFlip(0);
            setRenderAndFaceFlip(0, 2);
        } else {
            mInputTexture.updateWithBitmap(bitmap);
        }
        
        // The observer receives the texture id in both branches; it is the same id each time,
        // because the texture object is reused.
        EngineObserverManager.getInstance().getEngineObserver().
        		afterSetInputBitmap(bitmap, mInputTexture.getTextureId());
    }

    /**
     * 设置输入纹理的翻转
     *
     * @param flip 翻转方式
     */
    public void setInputFlip(int flip) {
        checkEngineState();
        // The flip value is passed to native unchanged.
        nSetInputFlip(mEnginePtr, flip);
        EngineObserverManager.getInstance().getEngineObserver().afterSetInputFlip(flip);
    }

    /* ---  QueenEngine output setup functions  ---*/
    /**
     * 设置视口区域
     */
    public void setScreenViewport(int x, int y, int width, int height) {
        checkEngineState();
        // Sets the on-screen viewport rectangle in native; it is separate from the output
        // rectangle set by setOutputRect.
        nSetScreenViewport(mEnginePtr, x, y, width, height);
        EngineObserverManager.getInstance().getEngineObserver().
					afterSetScreenViewport(x, y, width, height);
    }

    /**
     * 设置输出区域
     */
    public void setOutputRect(int x, int y, int width, int height) {
        checkEngineState();
        // Sets the output region; it is independent of the screen viewport set above.
        nSetOutputRect(mEnginePtr, x, y, width, height);
        EngineObserverManager.getInstance().getEngineObserver().
					afterSetOutputRect(x, y, width, height);
    }

    /**
     * 设置外部的output纹理
     */
    public void updateOutTexture(int texId, int width, int height) {
    	// Defaults isOES to false, meaning a regular 2D texture.
    	updateOutTexture(texId, width, height, false);
    }
    
    public void updateOutTexture(int texId, int width, int height, boolean isOES) {
        checkEngineState();
        // The texture belongs to the caller; release does not free it.
        nUpdateOutTexture(mEnginePtr, texId, width, height, isOES);
        EngineObserverManager.getInstance().getEngineObserver().
						afterUpdateOutTexture(texId, width, height, isOES);
    }

    /**
     * 移除外部的out纹理
     */
    void removeOutTexture() {
        checkEngineState();
        // Package-private and not reported to the observer.
        nRemoveOutTexture(mEnginePtr);
    }

    /**
     * 设置渲染/脸部翻转
     *
     * @param flip 渲染的翻转方向
     * @param mode 脸部翻转模式
     */
    public void setRenderAndFaceFlip(int flip, int mode) {
        checkEngineState();
        // flip and mode are passed to native as separate render and face arguments.
        nSetRenderAndFaceFlip(mEnginePtr, flip, mode);
        EngineObserverManager.getInstance().getEngineObserver().
						afterSetRenderAndFaceFlip(flip, mode);
    }

    /* ---  QueenEngine beauty or style functions ---*/
    /**
     * 开启或者关闭某个美颜功能
     *
     * @param type   美颜类型
     * @param enable 是否开启某个开启
     */
    public void enableBeautyType(int type, boolean enable) {
    	// Overloads chain down to the four-argument form. This one fills in log=false and model=0.
    	enableBeautyType(type, enable, false);
    }
    
    /**
     * 开启或者关闭某个美颜功能
     *
     * @param type   美颜类型
     * @param enable 是否开启某个开启
     * @param log 是否打印调试log
     */
    public void enableBeautyType(int type, boolean enable, boolean log) {
    	// Uses model 0.
    	enableBeautyType(type, enable, log, 0);
    }
    
    /**
     * 开启或者关闭某个美颜功能
     *
     * @param type   美颜类型
     * @param enable 是否开启某个开启
     * @param model 设置磨皮性能模式
     */
    public void enableBeautyType(int type, boolean enable, int model) {
    	// Uses log=false.
    	enableBeautyType(type, enable, false, model);
    }
    
    /**
     * 开启或者关闭某个美颜功能
     *
     * @param type   美颜类型
     * @param enable 是否开启某个开启
     * @param log 是否打印调试log
     * @param model 设置磨皮性能模式
     */
    public void enableBeautyType(int type, boolean enable, boolean log, int model) {
        checkEngineState();
        // Every overload ends here, so all of them share one state check and one observer
        // callback.
        nEnableBeautyType(mEnginePtr, type, enable, log, model);
        EngineObserverManager.getInstance().getEngineObserver().
							afterEnableBeautyType(type, enable, log, model);
    }

    /**
     * 设置美颜参数
     *
     * @param type   美颜类型
     * @param value 美颜参数
     */
    public void setBeautyParam(int type, float value) {
        checkEngineState();
        // The value is stored in native, and getBeautyParam reads it back from there.
        nSetBeautyParams(mEnginePtr, type, value);
        EngineObserverManager.getInstance().getEngineObserver().
							afterSetBeautyParam(type, value);
    }

    /**
     * 获取某个美颜功能的当前参数
     *
     * @param type   美颜类型
     * @return 当前设置的美颜参数
     */
    public float getBeautyParam(int type) {
        checkEngineState();
        // Reads the current value from native; this class caches nothing.
        return nGetBeautyParams(mEnginePtr, type);
    }

    /**
     * 设置美妆信息
     * @param type makeup type
     * @param config makeup config
     */
    public void setMakeupImage(int type, String[] config, int height, int width) {
        checkEngineState();
        // The arguments pass height before width, matching the native signature. Callers must not
        // swap them.
        nSetMakeupImage(mEnginePtr, type, config, height, width);
        EngineObserverManager.getInstance().getEngineObserver().
							afterSetMakeupImage(type, config, height, width);
    }

    /**
     * 设置美妆alpha
     * @param type   美妆类型
     * @param alpha1 第一个素材 alpha
     * @param alpha2 第二个素材 alpha
     */
    public void setMakeupAlpha(int type, float alpha1, float alpha2) {
        checkEngineState();
        // Each makeup type takes two alpha values, one per asset.
        nSetMakeupAlpha(mEnginePtr, type, alpha1, alpha2);
        EngineObserverManager.getInstance().getEngineObserver().
							afterSetMakeupAlpha(type, alpha1, alpha2);
    }

    /**
     * 设置美型参数
     *
     * @param type  美型类型
     * @param value 美型参数
     */
    public void updateFaceShape(int type, float value) {
        checkEngineState();
        // The value is passed to native unchanged.
        nUpdateFaceShape(mEnginePtr, type, value);
        EngineObserverManager.getInstance().getEngineObserver().afterUpdateFaceShape(type, value);
    }

    /**
     * 设置美体参数
     *
     * @param type  美体类型
     * @param value 美体参数
     */
    public void updateBodyShape(int type, float value) {
        checkEngineState();
        // Same pattern as updateFaceShape, for body shape types.
        nUpdateBodyShape(mEnginePtr, type, value);
        EngineObserverManager.getInstance().getEngineObserver().afterUpdateBodyShape(type, value);
    }

    /* ---  QueenEngine style functions ---*/
    /**
     * 设置动画优先级信息
     */
    void setEffect(int front) {
        checkEngineState();
        // The effect methods below are package-private and do not notify the observer.
        nSetEffect(mEnginePtr, front);
    }

    /**
     * 开启或者关闭某个贴纸动画
     *
     * @param type   贴纸动画目录
     * @param enable 是否开启贴纸
     */
    void enableEffect(int type, boolean enable) {
        checkEngineState();
        // Turns the effect identified by type on or off in native; no observer is told.
        nEnableEffect(mEnginePtr, type, enable);
    }

    /**
     * 贴纸动画是否已经启用
     *
     * @param type 动画类型
     *             return 是否已经启用
     */
    boolean isEffectEnable(int type) {
        checkEngineState();
        // Returns native's current enabled state for type; nothing is cached in Java.
        return nIsEffectEnable(mEnginePtr, type);
    }

    /**
     * 某个贴纸动画是否存在
     *
     * @param type 动画类型
     *             return 是否存在
     */
    boolean isEffectExist(int type) {
        checkEngineState();
        // Forwards to nIsEffectExit, under the native name as declared.
        return nIsEffectExit(mEnginePtr, type);
    }

    /* ---  QueenEngine render functions ---*/
    /**
     * 进行对应的一次渲染
     *
     * @param stMatrix oes的变化矩阵
     */
    public int renderTexture(float[] stMatrix) {
        checkEngineState();
        // The order is: state check, before-observer, GL reset, matrix upload, thread capture,
        // native render, after-observer. The native render result is returned unchanged.
        EngineObserverManager.getInstance().getEngineObserver().beforeRenderTexture(stMatrix);
        
        // resetAllGLState runs its own state check and fires afterResetAllGLState, so every render
        // produces that callback before rendering.
        resetAllGLState();
        // The matrix is uploaded before the native render, so that frame uses the matrix passed in
        // on this call.
        nUpdateOesTextureMatrix(mEnginePtr, stMatrix);
        // Only the first render's thread is recorded. Renders from other threads later on do not
        // change it.
        if (-1 == mGlThreadId) {
            mGlThreadId = Thread.currentThread().getId();
        }
        // The result is passed to afterRenderTexture as well as returned.
        int ret = nRender(mEnginePtr);
        EngineObserverManager.getInstance().getEngineObserver().afterRenderTexture(stMatrix, ret);
        return ret;
    }

    /**
     * 申请一个2D纹理，并且绑定输入纹理与之渲染
     *
     * @return 输出纹理
     */
    public Texture2D autoGenOutTexture() {
    	return autoGenOutTexture(false);
    }
    
    /**
     * 申请一个2D纹理，并且绑定输入纹理与之渲染
     *
     * @param isLandScape 是否横屏，横屏时宽高互换
     * @return 输出纹理，失败时为null
     */
    public Texture2D autoGenOutTexture(boolean isLandScape) {
        checkEngineState();
        // Native creates or reuses an output texture and returns its id. Zero or a negative id
        // yields null, and in that case mOutTexture is neither created nor changed.
        int texId = nAutoGenOutTexture(mEnginePtr, isLandScape);
        if (0 >= texId) {
            return null;
        }
        if (mOutTexture == null) {
        	// Created on the first successful call. Later calls re-initialize this same object
        	// with the current id and size.
        	mOutTexture = new Texture2D(mEnginePtr);
        }
        int[] size = new int[2];
        // Native fills size, with size[0] used as width and size[1] as height in the portrait
        // branch below.
        nGetOutSize(mEnginePtr, size);
        if (isLandScape) {
        	// In landscape the two values are swapped. For example, an output size of {720, 1280}
        	// gives a texture of width 1280 and height 720.
        	mOutTexture.init(texId, size[1], size[0], false);
        } else {
        	mOutTexture.init(texId, size[0], size[1], false);
        }
        
        EngineObserverManager.getInstance().getEngineObserver().
        		afterAutoGenOutTexture(isLandScape, mOutTexture);
        // Returns the shared wrapper, which the next call re-initializes and release frees.
        return mOutTexture;
    }

    /**
     * 获取自动生成的输出纹理id
     *
     * @return 输出纹理id
     */
    public int getAutoGenOutTextureId() {
        // No state check runs here; the current handle, 0 after release, goes straight to native.
        return nGetOutTextureId(mEnginePtr);
    }

    /* ---  QueenEngine render functions ---*/
    public boolean isRenderAsync() {
        // Always returns false.
        return false;
    }

    /**
     * 设置oes纹理的矩阵信息
     */
    public void updateInputMatrix(float[] stMatrix) {
        checkEngineState();
        // Uploads the matrix without rendering, unlike renderTexture, which uploads it and
        // renders.
        nUpdateOesTextureMatrix(mEnginePtr, stMatrix);
        EngineObserverManager.getInstance().getEngineObserver().afterUpdateInputMatrix(stMatrix);
    }

    /**
     * 重置gl的状态
     */
    void resetAllGLState() {
        checkEngineState();
        // Package-private. It is also called at the start of render, renderTexture and
        // updateInputTextureBufferAndRunAlg.
        nResetAllGLState(mEnginePtr);
        EngineObserverManager.getInstance().getEngineObserver().afterResetAllGLState();
    }

    /**********************************do simple each frame************************************/
    /**
     * 渲染到默认fbo
     */
    public int render() {
        // Follows the same sequence as renderTexture but with no matrix upload. It also records
        // the GL thread on first use.
        checkEngineState();

        EngineObserverManager.getInstance().getEngineObserver().beforeRender();
        
        resetAllGLState();
        if (-1 == mGlThreadId) {
            mGlThreadId = Thread.currentThread().getId();
        }
        int ret = nRender(mEnginePtr);
        EngineObserverManager.getInstance().getEngineObserver().afterRender(ret);
        return ret;
    }

    /**
     * 更新时间戳
     */
    void setCurrentPts(long pts) {
        checkEngineState();
        // Package-private; native receives the timestamp value as given.
        nSetCurrentPts(mEnginePtr, pts);
    }

    /**
     * update origin bytebuffer data to queen engine and run algorithm.
     *
     * @param data        data
     * @param dataFormat  data format
     * @param width       data width
     * @param height      data height
     * @param stride      data stride
     * @param inputAngle  input angle
     * @param outputAngle output angle
     * @param flipAxis    flip axis
     */
    public void updateInputDataAndRunAlg(byte[] data, int dataFormat, int width, int height, int stride, int inputAngle, int outputAngle, int flipAxis) {
        // The GL thread check runs here and again in each overload this delegates to; isBack is
        // set to false.
        QueenUtil.checkGLThread(this);
        updateInputDataAndRunAlg(data, dataFormat, width, height, stride, inputAngle, outputAngle, flipAxis, false);
    }

    
    /**
     * 输入一个纹理，执行算法并更新纹理缓存
     * @param inputTextureId input texture id
     * @param width data width
     * @param height data height
     */
    public void updateInputTextureBufferAndRunAlg(int inputTextureId, int width, int height, boolean externelOes){
        checkEngineState();
        // GL state is reset before the thread check. If that check throws, the reset has already
        // been issued.
        resetAllGLState();
        QueenUtil.checkGLThread(this);
        nUpdateInputTextureBufferAndRunAlg(mEnginePtr, inputTextureId, width, height, externelOes);
        EngineObserverManager.getInstance().getEngineObserver().
        	afterUpdateInputTextureBufferAndRunAlg(inputTextureId, width, height, externelOes);
    }
    
    /**
     * update origin bytebuffer data to queen engine and run algorithm.
     *
     * @param data        data
     * @param dataFormat  data format
     * @param width       data width
     * @param height      data height
     * @param stride      data stride
     * @param inputAngle  input angle
     * @param outputAngle output angle
     * @param flipAxis    flip axis
     * @param isBack is back camera
     */
    public void updateInputDataAndRunAlg(byte[] data, int dataFormat, int width, int height, int stride, int inputAngle, int outputAngle,
                                         int flipAxis, boolean isBack) {
        QueenUtil.checkGLThread(this);
        // Delegates with input12bit set to false.
        updateInputDataAndRunAlg(data, dataFormat, width, height, stride, inputAngle, outputAngle, flipAxis, isBack, false);
    }

    public void updateInputDataAndRunAlg(byte[] data, int dataFormat, int width, int height, int stride, int inputAngle, int outputAngle,
                                         int flipAxis, boolean isBack, boolean input12bit) {
        checkEngineState();
        QueenUtil.checkGLThread(this);
        // Every byte-array overload ends here. width, height and stride describe the layout of
        // data in dataFormat.
        nUpdateInputDataAndRunAlg(mEnginePtr, data, dataFormat, width, height, stride, inputAngle, outputAngle, flipAxis, isBack, input12bit);
        EngineObserverManager.getInstance().getEngineObserver().
	    	afterUpdateInputDataAndRunAlg(data, dataFormat, width, height, stride, inputAngle, outputAngle,
                flipAxis, isBack, input12bit);
    }

    public void updateInputDataAndRunAlg(Bitmap bitmap) {
        checkEngineState();
        QueenUtil.checkGLThread(this);
        // A heap buffer is used so that array() returns its backing bytes. Its size matches the
        // bitmap's getByteCount, so copyPixelsToBuffer has room for every pixel.
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        // 默认是RGBA数据
        updateInputDataAndRunAlg(buffer.array(), 2, bitmap.getWidth(), bitmap.getHeight(), 0, 0, 0, 0);
        
        EngineObserverManager.getInstance().getEngineObserver().
        	afterUpdateInputDataAndRunAlg(bitmap);
    }

    /**
     * 同步输入数据处理，获取最新数据
     * @param inputData 输入数据
     * @param outputData 输出数据
     * @return 处理状态
     */
    public int processBufferData(byte[] inputData, byte[] outputData, int alignment, int direction, int dataFormat,
                                 int listFuncFlag, int width, int height, int isBack) {
        checkEngineState();
        // Runs synchronously on the GL thread and returns native's status code directly, with no
        // observer callback.
        QueenUtil.checkGLThread(this);
        return nProcessBufferAndRunAlg(mEnginePtr, inputData, outputData, alignment, direction, dataFormat,
                listFuncFlag, width, height, isBack);
    }

    /**
     * update input data buffer address to native layer, and run alg.
     *
     * @param address     data address
     * @param dataFormat  data format
     * @param width       data width
     * @param height      data height
     * @param stride      data stride
     * @param inputAngle  input angle
     * @param outputAngle output angle
     * @param flipAxis    flip axis
     */
    public void updateInputNativeBufferAndRunAlg(long address, int dataFormat, int width, int height,
                                                 int stride, int inputAngle, int outputAngle,
                                                 int flipAxis) {
        checkEngineState();
        QueenUtil.checkGLThread(this);
        // address must point to memory native code can read, for example a buffer from
        // allocateNativeBuffer.
        nUpdateInputNativeBufferAndRunAlg(mEnginePtr, address, dataFormat, width, height, stride, inputAngle, outputAngle, flipAxis);
        EngineObserverManager.getInstance().getEngineObserver().
	    	afterUpdateInputNativeBufferAndRunAlg(address, dataFormat, width, height, stride, inputAngle, outputAngle, flipAxis);
    }

    /**
     * allocate native memory with empty bytes. return the native memory address.
     *
     * @param emptyBytes empty bytes
     * @return address
     */
    public long allocateNativeBuffer(byte[] emptyBytes) {
    	// Uses no engine handle and runs no state check, so it works even before init or after
    	// release.
    	long address = nAllocateNativeBuffer(emptyBytes);
        EngineObserverManager.getInstance().getEngineObserver().
        		afterAllocateNativeBuffer(emptyBytes, address);
        return address;
    }

    /**
     * copy data in native layer from source buffer to target buffer.
     *
     * @param sourceBufferAddress 来源 address
     * @param targetBufferAddress 目标 address
     * @return address
     */
    public long copyNativeBuffer(long sourceBufferAddress, long targetBufferAddress) {
    	// Passes the engine handle without a state check. The observer receives both addresses and
    	// the one that was returned.
    	long address = nCopyNativeBuffer(mEnginePtr, sourceBufferAddress, targetBufferAddress);
        EngineObserverManager.getInstance().getEngineObserver().
        	afterCopyNativeBuffer(sourceBufferAddress, targetBufferAddress, address);
        return address;
    }

    /**
     * release native buffer.
     *
     * @param address address to release.
     */
    public void releaseNativeBuffer(long address) {
        // Like allocateNativeBuffer, this needs no engine. Each address from allocateNativeBuffer
        // can be passed here to free it.
        nReleaseNativeBuffer(address);
        EngineObserverManager.getInstance().getEngineObserver().
        	afterReleaseNativeBuffer(address);
    }

    /**
     * set enable target filter with parameters
     *
     * @param filterCode filter code
     */
    public void setFilter(String filterCode) {
        // Delegates with isParse set to false.
        setFilter(filterCode, false);
    }

    public void setFilter(String filterCode, boolean isParse) {
        checkEngineState();
        // isParse is passed through to native with the filter code.
        nSetFilter(mEnginePtr, filterCode, isParse);
        EngineObserverManager.getInstance().getEngineObserver().
        								afterSetFilter(filterCode, isParse);
    }
    
    /**
     * 设置抠图背景图
     * @param path 背景图路径
     * @param isLandscape 是否横屏
     * @param isNeedZoomOut 是否缩小背景图
     */
    public void setAISegmentBackgroundImage(String path, boolean isLandscape, boolean isNeedZoomOut) {
        checkEngineState();
        // The observer receives only the path, not the two flags.
        nSetAISegmentBackgroundImage(mEnginePtr, path, isLandscape, isNeedZoomOut);
        EngineObserverManager.getInstance().getEngineObserver().afterSetAISegmentBackgroundImage(path);
    }

    /**
     * 设置人像部位到边缘的距离
     * @param padding 部位到边缘距离
     */
    public void setAISegmentForegroundPadding(int padding) {
        checkEngineState();
        // padding is passed to native unchanged, in whatever units native code uses.
        nSetAISegmentForegroundPadding(mEnginePtr, padding);
        EngineObserverManager.getInstance().getEngineObserver().afterSetAISegmentForegroundPadding(padding);
    }

    /**
     * 设置抠图背景处理方式
     * @param type 处理方式
     */
    public void setSegmentBackgroundProcessType(int type) {
        checkEngineState();
        // type is passed through as is; the observer receives the same value.
        nSetSegmentBackgroundProcessType(mEnginePtr, type);
        EngineObserverManager.getInstance().getEngineObserver().afterSetSegmentBackgroundProcessType(type);
    }

    /**
     * 设置抠图性能模式
     * @param type @see QueenPerformanceMode
     */
    public void setSegmentPerformanceMode(int type) {
        checkEngineState();
        // type is passed through as is.
        nSetSegmentPerformanceMode(mEnginePtr, type);
        EngineObserverManager.getInstance().getEngineObserver().afterSetSegmentPerformanceMode(type);
    }

    public void enableDebugLog() {
        checkEngineState();
        // Calls the native setLogDebug with true. There is no public method here to turn it back
        // off.
        setLogDebug(mEnginePtr, true);
        EngineObserverManager.getInstance().getEngineObserver().afterEnableDebugLog();
    }

    /* ---  QueenEngine add my material or resource---*/
    /**
     * add tpl to builtin directory, such play configs and etc.
     *
     * @param tplPath tpl path with resources.
     * @return true or false
     */
    public boolean addMaterial(String tplPath) {
        // Uses merge 0.
        return addMaterial(tplPath, 0);
    }

    /**
     * add tpl with merge flag
     *
     * @param tplPath tpl path with resources.
     * @param merge   merge flag
     * @return true or false
     */
    public boolean addMaterial(String tplPath, int merge) {
        checkEngineState();
        // The native success flag is both passed to the observer and returned.
        boolean result = nAddMaterial(mEnginePtr, tplPath, merge);
        EngineObserverManager.getInstance().getEngineObserver().afterAddMaterial(tplPath, result);
        return result;
    }

    /**
     * remove tpl from builtin directory.
     *
     * @param tplPath tpl path to remove.
     * @return true or false
     */
    public boolean removeMaterial(String tplPath) {
        checkEngineState();
        // Returns native's result, which the observer also receives.
        boolean result = nRemoveMaterial(mEnginePtr, tplPath);
        EngineObserverManager.getInstance().getEngineObserver().afterRemoveMaterial(tplPath, result);
        return result;
    }

    /* ---  QueenEngine create Texture2D ---*/
    /**
     * create empty texture
     *
     * @return empty texture
     */
    public Texture2D createTexture2D() {
        checkEngineState();
        // The texture is bound to this engine's handle and tracked in mHandles, so release frees
        // it even though the caller holds it too.
        Texture2D tex = new Texture2D(mEnginePtr);
        mHandles.add(tex);
        return tex;
    }

    /**
     * 释放引擎的信息
     */
    public synchronized void release() {
        // Synchronized and safe to repeat: once the handle is 0 the body is skipped. The
        // afterRelease callback still fires on every call.
        if (initialized()) {
            if (null != mInputTexture) {
                mInputTexture.release();
                mInputTexture = null;
            }
            if (null != mOutTexture) {
                mOutTexture.release();
                mOutTexture = null;
            }
            // Each tracked handle is released; the list itself stays as it is.
            for (BaseHandle handle : mHandles) {
                handle.release();
            }
            // Audio detection for this handle is stopped before nRelease, while the handle is
            // still valid.
            AudioProcessor.get(mEnginePtr).stopDetect();
            nRelease(mEnginePtr);
            // Zeroing the handle makes every checked method throw from now on, and makes
            // getEngineRuntimeInfo return null.
            mEnginePtr = 0;
        }
        // Runs whether or not anything was released.
        EngineObserverManager.getInstance().getEngineObserver().afterRelease();
    }

    /* ---  QueenEngine others functions ---*/
    @Deprecated
    public void enableFacePointDebug(boolean enable) {
        checkEngineState();
        // Equivalent to enableDetectPointDebug with type 0, except the observer receives
        // afterEnableFacePointDebug instead.
        nEnableDetectPointDebug(mEnginePtr, 0, enable);
        EngineObserverManager.getInstance().getEngineObserver().afterEnableFacePointDebug(enable);
    }

    /**
     * enable detect point debug
     *
     * @param type   detect point type
     * @param enable enable
     */
    public void enableDetectPointDebug(int type, boolean enable) {
        checkEngineState();
        // Turns the debug overlay for the given detection type on or off in native.
        nEnableDetectPointDebug(mEnginePtr, type, enable);
        EngineObserverManager.getInstance().getEngineObserver().
        	afterEnableDetectPointDebug(type, enable);
    }

    public Context getContext() {
        // Returns null if construction threw before the context was set.
        return mContext;
    }

    /**
     * 设置染发的颜色
     *
     * @param r 染发颜色r分量
     * @param g 染发颜色g分量
     * @param b 染发颜色b分量
     */
    public void setHairColor(float r, float g, float b) {
        checkEngineState();
        // Components are passed straight to native, and the observer is not notified.
        nSetHairColor(mEnginePtr, r, g, b);
    }

    /**
     * 开启绿幕，类型默认为2
     */
    public void setGreenScreen(String path, boolean withSegment, float scaleFits, boolean model){
    	// Delegates with maskColor set to 2.
    	setGreenScreen(path, withSegment, scaleFits, model, 2);
    }
    
    /**
     * 绿幕接口
     * @param path 绿幕图片路径
     * @param withSegment 是否结合抠图
     * @param scaleFits 背景图片缩放系数
     * @param model 是否开启动画效果
     * @param maskColor 绿幕类型
     */
    public void setGreenScreen(String path, boolean withSegment, float scaleFits, boolean model, int maskColor){
        checkEngineState();
        nSetGreenScreen(mEnginePtr, path, withSegment, scaleFits, model, maskColor);
        // The observer is not given maskColor.
        EngineObserverManager.getInstance().getEngineObserver().
        	afterSetGreenScreen(path, withSegment, scaleFits, model);
    }

    /**
     * 将抠像前景色作为背景色
     *
     * @param path 文件绝对路径
     * @param seed 种子颜色
     * @param erode  基于erode进行腐蚀
     */
    public void setPureColorToBackground(String path, int seed, float erode) {
        checkEngineState();
        // No observer callback.
        nSetPureColorToBackground(mEnginePtr, path, seed, erode);
    }

    /***
     * 控制抠图Y轴
     * @param isReverse 是否翻转
     */
    public void setSegmentInfoFlipY(boolean isReverse) {
        // The current handle goes straight to native and the observer is then notified.
        nSetSegmentInfoFlipY(mEnginePtr, isReverse);
        EngineObserverManager.getInstance().getEngineObserver().afterSetSegmentInfoFlipY(isReverse);
    }

    /***
     * 开启或者关闭AR写字
     * @param enable    是否开启
     * @param type      写字类型
     */
    public void setArWriting(boolean enable, int type) {
        // The handle goes straight to native, then the observer is notified.
        nSetArWriting(mEnginePtr, enable, type);
        EngineObserverManager.getInstance().getEngineObserver().
	    	afterSetArWriting(enable, type);
    }

    public void cleanScreen4ArWriting() {
        // Forwards to native with the current handle, and the observer is not notified.
        nCleanScreen4ArWriting(mEnginePtr);
    }

    /**
     * 设置姿态检测类型
     * @param type type
     */
    public void setBodyPoseDetectType(int type) {
        // Forwards the type to native; no observer callback.
        nSetBodyPoseDetectType(mEnginePtr, type);
    }

    /**
     * 重置运动姿态检测计数
     * */
    public void resetBodySportPoseDetectCount(boolean success) {
        // The native count is reset only when success is true; passing false does nothing.
        if (success) {
            nResetBodySportPoseDetectCount(mEnginePtr);
        }
    }

    /**
     * 获取人脸特征值信息
     *
     * @param bitmap 原始文件图片
     * @return 人脸特征值
     */
    public float[] extractFaceFeature(Bitmap bitmap) {
        // QueenUtil converts the bitmap into an RGB byte array, which is then passed along with
        // the bitmap's size.
        return extractFaceFeature(QueenUtil.rgbValuesFromBitmap(bitmap),
                bitmap.getWidth(),
                bitmap.getHeight());
    }

    /**
     * 获取人脸特征值信息
     *
     * @param rgb_array image data
     * @param width     image width
     * @param height    image height
     * @return 人脸特征值
     */
    public float[] extractFaceFeature(byte[] rgb_array,
                                      int width,
                                      int height) {
        checkEngineState();
        // Returns the feature array produced by native, in the form that calFaceSimilarity
        // accepts.
        return nExtractFaceFeature(mEnginePtr, rgb_array, width, height);
    }

    /**
     * 根据两份人脸特征值，获取相似度信息
     *
     * @param feature1 第一份人脸特征值
     * @param feature2 第二份人脸特征值
     * @return 相似度结果
     */
    public float calFaceSimilarity(float[] feature1, float[] feature2) {
        checkEngineState();
        // Compares two arrays from extractFaceFeature and returns native's score.
        return nCalFaceSimilarity(mEnginePtr, feature1, feature2);
    }

    /**
     * 设置引擎的低功耗模式
     *
     */
    public void setPowerSaving(boolean save){
        // The handle goes straight to native, then the observer is notified.
        nSetPowerSaving(mEnginePtr, save);
        EngineObserverManager.getInstance().getEngineObserver().afterSetPowerSaving(save);
    }

    void setGlThreadId(long glThreadId) {
        // Overwrites whatever the first render recorded. Later GL thread checks compare against
        // this value.
        this.mGlThreadId = glThreadId;
    }

    long getGlThreadId() {
        // Returns -1 until a render call or setGlThreadId has set it.
        return mGlThreadId;
    }
    
    public long getLicenseExpirationTime() {
    	// Reads the handle through getEngineHandler and runs no state check.
    	return nGetLicenseExpirationTime(getEngineHandler());
    }
    
    
    /**
     * 获取引擎运行时信息
     * @return 引擎运行时信息
     */
    @SuppressWarnings("rawtypes")
    public synchronized HashMap getEngineRuntimeInfo() {
    	// Because both this method and release lock the same instance, release cannot free the
    	// handle while this call is in progress. Once released, this returns null.
    	if (0 == mEnginePtr) {
    		return null;
    	}
    	Object info = nGetEngineRuntimeInfo(mEnginePtr);
    	// A null result from native is passed on as null; any other result is cast to HashMap.
    	return null != info ? (HashMap) info : null;
    }
    
    private static boolean isLibraryLoaded() {
        // Reads the flag set when the class loaded; it does not change after that.
        return sLibraryLoaded;
    }

    /**
     * Returns the new engine handle. This class treats 0 as failure.
     */
    private native long nInit(Context context, QueenConfig config);

    /**
     * Creates this instance's handle from an existing native engine address.
     */
    private native long nInitWithEnginePtr(long enginePtrExt, Context context, QueenConfig config);

    private native void nSetAlgResourcePath(long enginePtr, int aiType, String resourcePath);

    private native void nSetAlgFrameInterval(long enginePtr, int aiType, int frameInterval);

    private native void nSetAlgAsych(long enginePtr, int aiType, boolean async);

    private native void nSetInputTexture(long enginePtr,
                                         int inputTexture,
                                         int width,
                                         int height,
                                         boolean isOES);
    private native void nUpdateInputTextureId(long enginePtr,
                                         int inputTexture);

    private native void nSetScreenViewport(long enginePtr,
                                           int x,
                                           int y,
                                           int width,
                                           int height);

    private native void nSetOutputRect(long enginePtr,
                                       int x,
                                       int y,
                                       int width,
                                       int height);

    private native void nUpdateOutTexture(long enginePtr, int texId, int width, int height, boolean isOES);
    

    private native void nSetRenderAndFaceFlip(long enginePtr, int render, int face);

    private native void nEnableBeautyType(long enginePtr, int type, boolean enable, boolean log, int model);

    private native void nSetBeautyParams(long enginePtr, int type, float value);

    private native float nGetBeautyParams(long enginePtr, int type);

    /**
     * The argument order is height, then width.
     */
    private native void nSetMakeupImage(long enginePtr, int type, String[] config, int height, int width);

    private native void nSetMakeupAlpha(long enginePtr, int type, float alpha1,
                                        float alpha2);

    private native void nUpdateFaceShape(long enginePtr, int type, float arg);

    private native void nUpdateBodyShape(long enginePtr, int type, float arg);
    
    /**
     * Receives each argument from the public byte-array overloads unchanged.
     */
    private native void nUpdateInputDataAndRunAlg(long enginePtr,
                                                  byte[] data,
                                                  int dataFormat,
                                                  int width,
                                                  int height,
                                                  int stride,
                                                  int inputAngle, int outputAngle,
                                                  int flipAxis,
                                                  boolean isBack,
                                                  boolean input12bit);

    private native void nUpdateInputTextureBufferAndRunAlg(
    		long enginePtr,
			int textureId,
			int width,
			int height,
			boolean externelOes
	);
    
    /**
     * Native writes the result into outputData and returns a status that processBufferData hands
     * back unchanged.
     */
    private native int nProcessBufferAndRunAlg(long enginePtr,
                                               byte[] inputData,
                                               byte[] outputData,
                                               int alignment,
                                               int direction,
                                               int dataFormat,
                                               int listFuncFlag,
                                               int width,
                                               int height,
                                               int isBack);

    private native void nUpdateInputNativeBufferAndRunAlg(long enginePtr, long address, int dataFormat, int width,
                                                          int height, int stride, int inputAngle, int outputAngle,
                                                          int flipAxis);

    /**
     * Takes no engine handle; data supplies the initial bytes.
     */
    private native long nAllocateNativeBuffer(byte[] data);

    /**
     * Returns an address, which copyNativeBuffer passes on unchanged.
     */
    private native long nCopyNativeBuffer(long enginePtr, long sourceBufferAddress, long targetBufferAddress);

    private native void nReleaseNativeBuffer(long address);

    private native void nResetAllGLState(long enginePtr);
    
	/**
	 * Returns the render status that render and renderTexture return.
	 */
	private native int nRender(long enginePtr);


    private native void nSetCurrentPts(long enginePtr, long pts);

    private native void nUpdateOesTextureMatrix(long enginePtr,
                                                float[] stMatrix);

    /**
     * Returns the texture id, which autoGenOutTexture treats as failure when it is 0 or below.
     */
    private native int nAutoGenOutTexture(long enginePtr, boolean isLandScape);

	private native int nGetOutTextureId(long enginePtr);
	

	/**
	 * Writes two values into wh, read as width and height.
	 */
	private native void nGetOutSize(long enginePtr, int[] wh);
	
    /**
     * Frees the native engine. Any Java-side value of the handle must not be used after this.
     */
    private native void nRelease(long enginePtr);

    private native void nSetFilter(long enginePtr, String filterCode, boolean isParse);

    private native void nSetAISegmentBackgroundImage(long enginePtr, String path, boolean isLandscape, boolean isNeedZoomOut);

    private native void nSetAISegmentForegroundPadding(long enginePtr, int padding);

    private native void nSetSegmentBackgroundProcessType(long enginePtr, int type);

    private native void nSetSegmentPerformanceMode(long enginePtr, int type);

    private native boolean nRemoveMaterial(long enginePtr, String tplPath);

    private native void nResetBodySportPoseDetectCount(long enginePtr);

    /**
     * Unlike the other natives, this one has no n prefix; enableDebugLog calls it by this exact
     * name.
     */
    private native void setLogDebug(long enginePtr, boolean debug);

    private native boolean nAddMaterial(long enginePtr, String tplPath, int merge);

    private native void nRemoveOutTexture(long enginePtr);

    private native void nSetEffect(long enginePtr, int front);

    private native void nEnableFacePointDebug(long enginePtr, boolean enable);

    private native void nEnableDetectPointDebug(long enginePtr, int type, boolean enable);

    private native void nSetHairColor(long enginePtr,
                                      float r, float g, float b);

    private native void nSetGreenScreen(long enginePtr,
                                        String path,
                                        boolean with_segment,
                                        float optimalOutRate,
                                        boolean needAnims,
                                        int type);

    private native void nSetPureColorToBackground(long enginePtr, String path, int seed, float erose_r);

    private native void nSetSegmentInfoFlipY(long enginePtr, boolean isReverse);

    private native void nSetInputFlip(long enginePtr, int inputFlip);

    private native void nSetArWriting(long enginePtr, boolean enable, int type);

    private native void nCleanScreen4ArWriting(long enginePtr);

    private native void nSetBodyPoseDetectType(long enginePtr, int type);

    private native float[] nExtractFaceFeature(long enginePtr, byte[] rgb_array, int width, int height);

    private native float nCalFaceSimilarity(long enginePtr, float[] feature1, float[] feature2);

    private native void nEnableEffect(long enginePtr, int eType, boolean enable);

    private native boolean nIsEffectEnable(long enginePtr, int eType);

    /**
     * Called by isEffectExist.
     */
    private native boolean nIsEffectExit(long enginePtr, int eType);
    
    private native void nSetPowerSaving(long enginePtr, boolean save);
    
    private native long nGetLicenseExpirationTime(long enginePtr);
    /**
     * Returns Object, which getEngineRuntimeInfo casts to HashMap.
     */
    private native Object nGetEngineRuntimeInfo(long enginePtr);
}
