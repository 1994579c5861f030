/*
 * Runs a GL beauty pipeline on top of the effect SDK. init sets up the SDK contexts, face
 * detection and one AR Scene video effect, then pushes every stored effect value into it. The
 * effect data map, loaded once by getRenderEffectData, is the shared state that init and reset
 * read and reset mutates. render must run with a GL context current; its first call initializes
 * the render core and creates an output texture bound to a framebuffer, and each call draws the
 * source texture into that same output. Package installs are cached by path, and destroy releases
 * the effect, the core, both SDK contexts and the texture.
 */
package com.valdenor.meishe.render;

import android.app.Activity;
import android.content.Context;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;

import com.meicam.effect.sdk.NvsEffectRenderCore;
import com.meicam.effect.sdk.NvsEffectSdkContext;
import com.meicam.effect.sdk.NvsVideoEffect;
import com.meicam.sdk.NvsAssetPackageManager;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsVideoFrameInfo;
import com.meicam.sdk.NvsVideoResolution;
import com.valdenor.meishe.model.BeautyEffect;
import com.valdenor.meishe.model.BeautyInfo;
import com.valdenor.meishe.model.BeautyType;
import com.valdenor.meishe.model.SharpenBeautyEffect;
import com.valdenor.meishe.util.BeautyHelper;
import com.valdenor.meishe.util.EGLHelper;
import com.valdenor.meishe.util.FileUtils;
import com.valdenor.meishe.util.GLUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BeautyRender {
    private static final String TAG = "BeautyRender";

    /**
     * Reused for every frame; render overwrites width and height from the incoming texture, while
     * the 1:1 pixel aspect set in init stays.
     */
    private NvsVideoResolution mCurrentVideoResolution;
    private NvsEffectRenderCore mEffectRenderCore;

    /**
     * False until the first render call initializes the render core; destroy sets it back to
     * false.
     */
    private boolean mRenderInit = false;
    /**
     * Output texture id, -1 when none exists; created in the first render call and freed by
     * destroyGLTexture.
     */
    private int mGlRenderTexture = -1;
    private int[] mFrameBuffers = null;
    /**
     * Wall-clock millis of the first rendered frame; every frame timestamp is measured from it.
     */
    private long mEffectTime = 0;
    /**
     * Paths whose install returned a non-empty id, so the private installPackage skips the SDK on
     * later calls.
     */
    private final Set<String> mEffectPackageSet = new HashSet<>();
    /**
     * 美颜渲染角度
     */
    private int mRenderOrientation = 0;

    /**
     * The single AR Scene effect that holds all skin, shape, sharpen and LUT parameters; every
     * update method writes into it, so init must run first.
     */
    private NvsVideoEffect mNvsBeautyEffect;
    /**
     * Filled by getRenderEffectData; onResetBeautyEffect changes its effect values in place.
     */
    Map<BeautyType, List<BeautyInfo>> mRenderEffectData;

    public void init(Activity context, String licenseKey) {
        // Loaded first because initBeautyEffectRender at the end of init iterates this map.
        getRenderEffectData();
        NvsStreamingContext.init(context, licenseKey);
        NvsEffectSdkContext nvsEffectSdkContext = NvsEffectSdkContext.init(context, licenseKey, 0);
        // Width and height are left unset here; render fills them for each frame.
        mCurrentVideoResolution = new NvsVideoResolution();
        mCurrentVideoResolution.imagePAR = new NvsRational(1, 1);
        mEffectRenderCore = nvsEffectSdkContext.createEffectRenderCore();
        // 初始化人脸识别
        initHumanDetection(context.getApplicationContext(), "/facemodel/facemodel_ms/ms_face_v2.0.6.model", "facemodel/facemodel_ms", licenseKey,
                "assets:/facemodel/fakeface.dat", "assets:/facemodel/makeup2_106_v1.0.0.dat");
        mNvsBeautyEffect = nvsEffectSdkContext.createVideoEffect("AR Scene", new NvsRational(9, 16));
        mNvsBeautyEffect.setBooleanVal("Single Buffer Mode", false);
        // 设置开关，打开美颜特效的开关，渲染时才会有美颜效果
        mNvsBeautyEffect.setBooleanVal("Beauty Effect", true);
        mNvsBeautyEffect.setBooleanVal("Advanced Beauty Enable", true);
        // 设置美型开关，打开美型
        mNvsBeautyEffect.setBooleanVal("Beauty Shape", true);
        // 美颜强度
        mNvsBeautyEffect.setFloatVal("Beauty Strength", 0);
        mNvsBeautyEffect.setFloatVal("Advanced Beauty Type", 0);
        mNvsBeautyEffect.setBooleanVal("Face Mesh Internal Enabled", true); // whether enable face mesh
        //人像检测
        if (mNvsBeautyEffect.getARSceneManipulate() != null) {
            mNvsBeautyEffect.getARSceneManipulate().setDetectionMode(32768);
        }
        // Installs each package and applies the stored values to the effect just created.
        initBeautyEffectRender();
    }

    /**
     * Builds the map from BeautyHelper only on the first call; later calls return the same
     * instance, so values changed by reset persist.
     */
    public Map<BeautyType, List<BeautyInfo>> getRenderEffectData() {
        Log.w(TAG, "mRenderEffectData=" + mRenderEffectData);
        if (mRenderEffectData == null) {
            mRenderEffectData = BeautyHelper.INSTANCE.initBeautyData();
        }
        return mRenderEffectData;
    }

    /*
     * 初始化人脸识别
     * init face recognition
     * */
    private void initHumanDetection(Context context, String modelFileName, String copyPath, String licensePath, String fakeFacePath, String makeupPath) {
        //先将模型文件拷贝到外部文件目录，才可以初始化人脸检测
        FileUtils.copyFileIfNeed(context, FileUtils.getFileName(modelFileName), copyPath);
        // Joins getExternalFilesDir(null) with modelFileName, which already begins with a slash,
        // so no separator is added.
        String modePath = context.getExternalFilesDir(null) + modelFileName;
        NvsEffectSdkContext.initHumanDetection(context, modePath, licensePath, 27);
        // Each setup call returns a status string that is only logged; a failure does not stop
        // init.
        String fakefaceSuccess = NvsEffectSdkContext.setupHumanDetectionData(0, fakeFacePath);
        Log.d(TAG, "fakefaceSuccess-->" + fakefaceSuccess);
        // Setup face makeup
        int makeupSceneId = 6;// 美妆
        String makeupSuccess = NvsEffectSdkContext.setupHumanDetectionData(makeupSceneId, makeupPath);
        Log.d(TAG, "makeupSuccess-->" + makeupSuccess);
    }

    /*
     * 安装素材包并返回包ID，已安装过的直接返回
     * */
    private String installPackage(String packagePath, String packageLicensePath) {
        // For a cached path the id is taken as the license file name without its suffix, e.g. a
        // license at dir/abc.lic gives abc.
        if (mEffectPackageSet.contains(packagePath)) {
            return FileUtils.getFileNameWithoutSuffix(packageLicensePath);
        }
        // A missing or unlisted extension gives type -1, which installFxPackage logs and answers
        // with an empty id.
        int packageType = getPackageType(FileUtils.getFileExtension(packagePath));
        String packageId = installFxPackage(packagePath, packageLicensePath, packageType);
        // Only a non-empty id marks the path installed, so a failed install is tried again on the
        // next call.
        if (!packageId.isEmpty()) {
            mEffectPackageSet.add(packagePath);
        }
        return packageId;
    }

    /**
     * Installs the info's package and, when it has an effect, stores the id under that effect's
     * package-id key on the AR Scene effect.
     */
    public void installPackage(BeautyInfo info) {
        String packageId = installPackage(info.getPackagePath(), info.getPackageLicensePath());
        if (info.getEffect() != null) {
            mNvsBeautyEffect.setStringVal(info.getEffect().getEffectPackageId(), packageId);
        }
    }

    /*
     * update beauty effect
     * */
    public void onUpdateBeautyEffect(BeautyEffect effect) {
        // Every effect except sharpen is a float parameter named by its effect name; sharpen is a
        // boolean switch, and its object must be a SharpenBeautyEffect or the cast throws
        // ClassCastException.
        if (!"SHARPEN_EFFECT".equals(effect.getEffectName())) {
            mNvsBeautyEffect.setFloatVal(effect.getEffectName(), effect.getValue());
        } else {
            SharpenBeautyEffect sharpenBeautyEffect = (SharpenBeautyEffect) effect;
            mNvsBeautyEffect.setBooleanVal("Default Sharpen Enabled", sharpenBeautyEffect.getSharpenEnable());
        }
    }

    /**
     * For filters the effect name holds the LUT file path and the value the intensity; null turns
     * the filter off by zeroing intensity and clearing the path.
     */
    public void onUpdateFilterEffect(BeautyEffect effect) {
        if (effect == null) {
            mNvsBeautyEffect.setFloatVal("Lut Intensity", 0);
            mNvsBeautyEffect.setStringVal("Lut Data File Path", null);
        } else {
            mNvsBeautyEffect.setFloatVal("Lut Intensity", effect.getValue());
            mNvsBeautyEffect.setStringVal("Lut Data File Path", effect.getEffectName());
        }
    }

    /*
     * 重置美颜到默认值
     * */
    public void onResetBeautyEffect() {
        // Re-enables both switches first, since switchBeautyType may have turned them off and
        // reset values would then have no visible effect.
        switchBeautyType(BeautyType.BEAUTY_SKIN, true);
        switchBeautyType(BeautyType.BEAUTY_SHAPE, true);
        // Resets the shared data in place: sharpen is switched off and every other effect, LUT
        // entries included, returns to its default value.
        mRenderEffectData.forEach((beautyType, beautyInfos) -> {
            beautyInfos.forEach(beautyInfo -> {
                if (beautyInfo.getEffect() != null) {
                    BeautyEffect effect = beautyInfo.getEffect();
                    if ("SHARPEN_EFFECT".equals(effect.getEffectName())) {
                        ((SharpenBeautyEffect) effect).setSharpenEnable(false);
                    } else {
                        effect.setValue(effect.getDefaultValue());
                    }
                }
            });
        });

        // Pushes the reset values to the effect; packages already in the path cache are not
        // reinstalled.
        initBeautyEffectRender();
    }

    /**
     * Non-LUT categories get each package installed and its current value applied, while the LUT
     * category only clears the filter, so no LUT is active after init or reset.
     */
    public void initBeautyEffectRender() {
        mRenderEffectData.forEach((beautyType, beautyInfos) -> {
            if (beautyType != BeautyType.LUT) {
                beautyInfos.forEach(beautyInfo -> {
                    if (beautyInfo.getEffect() != null) {
                        installPackage(beautyInfo);
                        BeautyEffect effect = beautyInfo.getEffect();
                        if ("SHARPEN_EFFECT".equals(effect.getEffectName())) {
                            // Sharpen is set off here whatever the stored flag holds.
                            mNvsBeautyEffect.setBooleanVal("Default Sharpen Enabled", false);
                        } else {
                            mNvsBeautyEffect.setFloatVal(effect.getEffectName(), effect.getValue());
                        }
                    }
                });
            } else {
                onUpdateFilterEffect(null);
            }

        });
    }

    /*
    * 美颜开始渲染
    * */
    public int render(int srcTexture, int textureWidth, int textureHeight) {
        // Returns -1 while init has not yet created the render core.
        if (mEffectRenderCore == null) {
            return -1;
        }
        if (!mRenderInit) {
            // The first call initializes the core with 8 and allocates an output texture sized to
            // this frame's width and height.
            mRenderInit = mEffectRenderCore.initialize(8);
            mGlRenderTexture = createGlTexture(textureWidth, textureHeight);
            EGLHelper.checkGlError("createGLTexture");
        }
        if (mEffectTime <= 0) {
            mEffectTime = System.currentTimeMillis();
        }
        // Milliseconds since the first frame; multiplied by 1000 below to give microseconds, e.g.
        // 40 ms becomes 40000.
        long timeStamp = (System.currentTimeMillis() - mEffectTime);
        int dstTexture = mGlRenderTexture;
        mCurrentVideoResolution.imageHeight = textureHeight;
        mCurrentVideoResolution.imageWidth = textureWidth;

        // No CPU buffer or frame info is passed, so only the source texture is read; the result
        // lands in the same output texture every frame.
        mEffectRenderCore.renderEffect(mNvsBeautyEffect, srcTexture, (byte[]) null, (NvsVideoFrameInfo) null, mRenderOrientation, mCurrentVideoResolution, dstTexture, timeStamp * 1000, 0);

        return dstTexture;
    }

    /*
    * 根据手机方向设置渲染角度
    * */
    public void updateRenderOrientation(int angle) {
        // Angles 0 and 180 swap, 90 and 270 pass through; any other angle leaves the previous
        // orientation unchanged.
        switch (angle) {
            case 180:
                mRenderOrientation = 0;
                break;
            case 90:
                mRenderOrientation = 90;
                break;
            case 270:
                mRenderOrientation = 270;
                break;
            case 0:
                mRenderOrientation = 180;
                break;
        }
    }

    /*
    * 打开关闭美颜类型
    * */
    public void switchBeautyType(BeautyType beautyType, boolean isOpen) {
        // Shape toggles the face mesh switch, skin toggles both beauty switches, and LUT is
        // ignored.
        if (beautyType == BeautyType.BEAUTY_SHAPE) {
            mNvsBeautyEffect.setBooleanVal("Face Mesh Internal Enabled", isOpen);
        } else if (beautyType == BeautyType.BEAUTY_SKIN) {
            mNvsBeautyEffect.setBooleanVal("Beauty Effect", isOpen);
            mNvsBeautyEffect.setBooleanVal("Advanced Beauty Enable", isOpen);
        }
    }

    public void destroyGLTexture() {
        // Only a positive id is deleted; resetting to -1 makes a second call do nothing.
        if (mGlRenderTexture > 0) {
            GLUtils.destroyGlTexture(mGlRenderTexture);
            mGlRenderTexture = -1;
        }
    }

    /*
    * 关闭美颜
    * */
    public void destroy() {
        // Clears the effect's resources from the core before the effect is released, then tears
        // down the core and both SDK contexts; the texture deletion at the end needs the GL
        // context still current.
        mRenderInit = false;
        if (mEffectRenderCore != null) {
            mEffectRenderCore.clearEffectResources(mNvsBeautyEffect);
        }
        if (mNvsBeautyEffect != null)
            mNvsBeautyEffect.release();
        if (mEffectRenderCore != null) {
            mEffectRenderCore.clearCacheResources();
            mEffectRenderCore.cleanUp();
            mEffectRenderCore.release();
        }
        NvsEffectSdkContext.close();
        NvsStreamingContext.close();
        destroyGLTexture();

    }

    private int createGlTexture(int width, int height) {
        // Uses unit 0, creates and binds a texture, then reallocates its storage as empty RGBA
        // bytes, e.g. 720x1280 takes 3,686,400 bytes.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        int textureId = GLUtils.createGlTexture(width, height);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        // The framebuffer is generated once and reused for any later texture.
        if (mFrameBuffers == null) {
            mFrameBuffers = new int[1];
            GLES20.glGenFramebuffers(1, mFrameBuffers, 0);
        }
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        EGLHelper.bindFrameBuffer(textureId, mFrameBuffers[0], width, height);
        return textureId;
    }


    private String installFxPackage(String assetPackageFilePath, String licensePath, int packageType) {
        // The SDK writes the installed id into this builder; callers treat an empty result as not
        // installed.
        StringBuilder packageId = new StringBuilder();
        if (packageType >= 0) {
            NvsAssetPackageManager assetPackageManager = NvsEffectSdkContext.getInstance().getAssetPackageManager();
            int error = assetPackageManager.installAssetPackage(assetPackageFilePath, licensePath, packageType, true, packageId);
            if (error != 0) {
                // 已安装过，新包版本更高时升级
                if ((error == 2)) {
                    String existsAssetPackageFileName = FileUtils.getFileName(assetPackageFilePath);
                    // Upgrades only when the package file's version is strictly newer than the
                    // installed one; otherwise error stays 2 and is only logged.
                    int existsAssetPackageVersion = assetPackageManager.getAssetPackageVersion(existsAssetPackageFileName, packageType);
                    int newAssetPackageVersion = assetPackageManager.getAssetPackageVersionFromAssetPackageFilePath(assetPackageFilePath);
                    if (newAssetPackageVersion > existsAssetPackageVersion) {
                        error = assetPackageManager.upgradeAssetPackage(assetPackageFilePath, null, packageType, true, packageId);
                    }
                }
            }
            Log.d(TAG, "code=" + error + ",packageId=" + packageId);
        } else {
            // Type -1 from getPackageType ends here and yields an empty id.
            Log.e(TAG, "install error , not find package type!");
        }
        String result = packageId.toString();
        return result;
    }


    /**
     * Maps a file extension to the SDK package-type code; null, empty or unlisted extensions
     * return -1.
     */
    private int getPackageType(String extension) {
        int packageType = -1;
        if (TextUtils.isEmpty(extension)) {
            return packageType;
        }
        switch (extension) {
            case "videofx":
                packageType = 0;
                break;
            case "capturescene":
                packageType = 5;
                break;
            case "arscene":
                packageType = 6;
                break;
            case "facemesh":
                packageType = 20;
                break;
            case "warp":
                packageType = 21;
                break;
        }
        return packageType;
    }
}
