/*
 * Debug and error-reporting hooks for the engine. The engine reaches one shared observer through
 * EngineObserverManager's lazily created singleton. The engine calls the before and after methods
 * around its operations, and most of them do nothing here. afterInit must run first, because it
 * stores the resources, package name and weak engine reference. The result-code path reads these
 * when afterRender or afterRenderTexture forwards a code to handleResultCode, which logs either
 * runtime info, a license diagnosis or a localized failure message.
 */
package com.aliyun.android.libqueen.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.Log;

import com.aliyun.android.libqueen.QueenConfig;
import com.aliyun.android.libqueen.QueenEngine;
import com.aliyun.android.libqueen.R;
import com.aliyun.android.libqueen.Texture2D;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 这个类主要用来做一些调试功能
 *
 */
public class DefaultEngineObserver {

    /**
     * The nested holder class is loaded only on the first getInstance call, so the manager is
     * created on first use without explicit locking.
     */
    private static class LAZY_HOLDER {
        private static EngineObserverManager sInstance = new EngineObserverManager();
    }

    public static class EngineObserverManager {

        /**
         * Starts as a plain observer, so getEngineObserver never returns null.
         */
        private DefaultEngineObserver mEngineObserver = new DefaultEngineObserver();

        public static EngineObserverManager getInstance() {
            return LAZY_HOLDER.sInstance;
        }

        private EngineObserverManager() {

        }

        public void setEngineObserver(DefaultEngineObserver engineObserver) {
            // Passing null restores a fresh default observer instead of storing null.
            this.mEngineObserver = engineObserver == null ? new DefaultEngineObserver() : engineObserver;
        }

        public DefaultEngineObserver getEngineObserver() {
            return mEngineObserver;
        }
    }

    private static final String TAG_DEBUG = "QUEEN_TAG_DEBUG"; //调试tag
    private static final String TAG_ERROR = "QUEEN_TAG_ERROR"; //错误tag

    /**
     * Set by afterEnableDebugLog and never cleared in this class. Once set, every result code,
     * including 0, is also passed to handleDebugResultCode.
     */
    private boolean mEnableDebug = false; //开启调试

    private int mSkipFramCnt = 0;
    private Resources mCurContextResources;
    private String mCurAppPkgName;
    /**
     * Weak, so the observer does not keep the engine alive. The handlers check for a cleared
     * reference and return early.
     */
    WeakReference<QueenEngine> mEngineWeakReference;

    public void beforeInit(Context context, QueenConfig config) {

    }

    /**
     * Must run before any result code is handled. The string lookups in the handlers use these
     * resources and this package name.
     */
    public void afterInit(Context context, QueenConfig config, QueenEngine engine) {
        mCurContextResources = context.getResources();
        mCurAppPkgName = context.getPackageName();
        mEngineWeakReference = new WeakReference<>(engine);
    }

    public void afterRelease() {

    }

    /**
     * Turns on the extra informational logging in handleResultCode for all later results.
     */
    public void afterEnableDebugLog() {
        mEnableDebug = true;
    }

    public void beforeRenderTexture(float[] matrix) {

    }

    /**
     * The render hooks route their native result code into the shared logging path.
     */
    public void afterRenderTexture(float[] matrix, int resultCode) {
        handleResultCode(resultCode);
    }

    public void beforeRender() {

    }

    public void afterRender(int resultCode) {
        handleResultCode(resultCode);
    }

    public void afterSetInputTexture(int texture, int width, int height, boolean needMatrix) {

    }

    public void afterSetOutputRect(int x, int y, int width, int height) {

    }

    public void afterUpdateInputTexture(int texture) {

    }

    public void afterUpdateInputMatrix(float[] inputMatrix) {

    }

    public void afterSetInputBitmap(Bitmap bitmap, int flipType) {

    }

    public void afterUpdateInputDataAndRunAlg(byte[] data, int w, int h, int stride, int format, int rotation,
                                              int flipY, int flipX, boolean needCheckTimestamp, boolean needFlip) {

    }

    public void afterAutoGenOutTexture(boolean autoGen, Texture2D tex) {

    }

    public void afterUpdateInputDataAndRunAlg(Bitmap bitmap) {

    }

    public void afterUpdateOutTexture(int outTexture, int w, int h, boolean isOES) {

    }

    public void afterSetInputFlip(int flipXY) {

    }

    public void afterUpdateInputNativeBufferAndRunAlg(long nativeBufferPtr, int w, int h, int stride, int format,
                                                      int rotation, int flipX, int flipY) {

    }

    public void afterAllocateNativeBuffer(byte[] data, long nativeBufferPtr) {

    }

    public void afterCopyNativeBuffer(long bufferPtr, long dataPtr, long copyLen) {

    }

    public void afterReleaseNativeBuffer(long dataPtr) {

    }

    public void afterUpdateInputTextureBufferAndRunAlg(int texture, int w, int h, boolean genOutput) {

    }

    public void afterResetAllGLState() {

    }

    public void afterSetScreenViewport(int x, int y, int w, int h) {

    }

    public void afterSetAlgInputMode(int algMode) {

    }

    public void afterSetRenderAndFaceFlip(int renderFlip, int faceFlip) {

    }

    public void afterAddMaterial(String resPath, boolean needCheckLicense) {

    }

    public void afterRemoveMaterial(String resPath, boolean needCheckLicense) {

    }

    public void afterCreateTexture2D(Texture2D texture) {

    }

    public void afterSetGreenScreen(String resDir, boolean enableUpperBlur, float blurLevel, boolean enableLowerBlur) {

    }

    public void afterEnableFacePointDebug(boolean enable) {

    }

    public void afterEnableDetectPointDebug(int type, boolean enable) {

    }

    public void afterSetArWriting(boolean needMask, int arType) {

    }

    public void afterEnableBeautyType(int type, boolean blurShape, boolean whitening, int ruddy) {

    }

    public void afterSetBeautyParam(int type, float value) {

    }

    public void afterSetMakeupImage(int type, String[] resPaths, int groupSize, int groupIndex) {

    }

    public void afterSetMakeupAlpha(int type, float alpha, float alpha2) {

    }

    public void afterUpdateFaceShape(int shapeType, float level) {

    }

    public void afterUpdateBodyShape(int shapeType, float level) {

    }

    public void afterSetFilter(String filterPath, boolean needCheckLicense) {

    }

    public void afterSetAlgAsych(int algModule, boolean asych) {

    }

    public void afterSetPowerSaving(boolean powerSaving) {

    }

    public void afterSetSegmentInfoFlipY(boolean flipY) {

    }

    public void afterSetSegmentBackgroundProcessType(int type) {

    }

    public void afterSetSegmentPerformanceMode(int mode) {

    }

    public void afterSetAISegmentForegroundPadding(int padding) {

    }

    public void afterSetAISegmentBackgroundImage(String imagePath) {

    }

    /**
     * Debug logging runs first, so a success code can still log face-count info. After that, 0
     * ends the call, -9 is treated as a license failure, and every other code goes to the
     * failure-message table.
     */
    public void handleResultCode(int resultCode) {
        if (mEnableDebug) {
            handleDebugResultCode(resultCode);
        }

        // 0: success
        if (resultCode == 0) {
            return;
        }

        // -9: license error
        if (resultCode == -9) {
            handleLicenseResultCode();
        } else {
            handelFailedResultCode(resultCode);
        }
    }

    /**
     * Only codes 0 and -10 produce text. Any other code gives a null message, which
     * printInfoMesaage skips. Returns false on every path.
     */
    protected boolean handleDebugResultCode(int resultCode) {
        QueenEngine engine = mEngineWeakReference != null ? mEngineWeakReference.get() : null;
        if (engine == null) {
            return false;
        }

        HashMap<String, Object> infoMap = engine.getEngineRuntimeInfo();
        if (infoMap == null) {
            return false;
        }

        String faceNumStr = "";
        Object value = infoMap.get("face_num");
        if (value != null) {
            // The runtime map must hold face_num as a Long, because this unboxing cast fails on
            // any other boxed type.
            long faceNum = (long) value;
            if (faceNum > 0) {
                faceNumStr = this.mCurContextResources.getString(R.string.queen_log_result_detect_face_num) + value + " ";
            } else {
                faceNumStr = this.mCurContextResources.getString(R.string.queen_log_result_detect_face_none) + " ";
            }
        }

        StringBuffer msgBuffer = new StringBuffer();
        msgBuffer.append("[code=").append(resultCode).append(", ")
                .append(this.mCurContextResources.getString(R.string.queen_log_result_no_effect)).append("]");

        Map<Integer, String> messageMap = new HashMap<Integer, String>();
        messageMap.put(0, faceNumStr);
        // For example, with debug on, code -10 logs "[code=-10, " followed by the no-effect string
        // and "]". Code 0 logs the face-count text, which stays empty when face_num is absent.
        messageMap.put(-10, msgBuffer.toString());

        String resultMessage = null;
        if (messageMap.containsKey(resultCode)) {
            resultMessage = messageMap.get(resultCode);
        }
        printInfoMesaage(resultMessage);
        return false;
    }

    /**
     * Maps the known failure codes -2 through -8 to localized strings. Returns true only when the
     * code is in the table.
     */
    protected boolean handelFailedResultCode(int resultCode) {
        Map<Integer, Integer> errorMap = new HashMap<Integer, Integer>();
        errorMap.put(-3, R.string.queen_log_result_invalid_params);
        errorMap.put(-4, R.string.queen_log_result_timeout);
        errorMap.put(-5, R.string.queen_log_result_file_error);
        errorMap.put(-6, R.string.queen_log_result_file_not_exist);
        errorMap.put(-7, R.string.queen_log_result_file_unzip_error);
        errorMap.put(-8, R.string.queen_log_result_net_error);
        errorMap.put(-2, R.string.queen_log_result_invalid_handle);
        String resultMessage = null;
        boolean handleLog = false;
        // An unknown code such as -1 leaves resultMessage null. Nothing is logged, and the method
        // returns false.
        if (errorMap.containsKey(resultCode)) {
            int resId = errorMap.get(resultCode);
            handleLog = true;
            resultMessage = this.mCurContextResources.getString(resId);
        }
        printErrorMesaage(resultMessage);
        return handleLog;
    }

    /**
     * Builds one error line from the engine's runtime info: expiry time, verify-code text and
     * feature code, each included only when present. It returns false without logging if the
     * engine or the map is gone, or if resources are unset. Otherwise it returns true.
     */
    protected boolean handleLicenseResultCode() {
        QueenEngine engine = mEngineWeakReference != null ? mEngineWeakReference.get() : null;
        if (engine == null) {
            return false;
        }
        StringBuffer msgBuffer = new StringBuffer();

        HashMap<String, Object> infoMap = engine.getEngineRuntimeInfo();
        if (infoMap == null) {
            return false;
        }

        Object timeValue = infoMap.get("expiration_time");
        if (null != timeValue) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The value must be a Long holding epoch milliseconds. It is formatted in the device's
            // default time zone.
            String sd = sdf.format(new Date((long) timeValue));
            msgBuffer.append("expire time=").append(sd).append(" ");
        }

        // Checked after the expiry text is built. Without resources, nothing at all is logged, not
        // even the expiry time.
        if (this.mCurContextResources == null) {
            return false;
        }
        Object value = infoMap.get("license_code");
        if (null != value) {
            // The stored value is a Long. It is unboxed, then narrowed to int.
            int verifyCode = (int) (long) value;
            String prevResStr = "queen_log_license_verify_msg_";
            // getIdentifier returns 0 when a name is missing. If both names are absent, the
            // difference is 0 and no code passes the check below.
            int prevResId = this.mCurContextResources.getIdentifier(prevResStr + "0", "string", this.mCurAppPkgName);
            int maxResId = this.mCurContextResources.getIdentifier(prevResStr + "max", "string", this.mCurAppPkgName);
            // Relies on the numbered verify-message strings having consecutive resource ids,
            // starting at the "0" entry and ending before the "max" entry. For example, with the
            // "0" entry at id 100 and "max" at 105, code 3 is accepted and reads resource 103,
            // while code 5 is skipped.
            if (verifyCode < maxResId - prevResId) {
                int verifyResultCode = prevResId + verifyCode;
                msgBuffer.append("[verifyCode=").append(verifyCode).append(", ");
                msgBuffer.append(this.mCurContextResources.getString(verifyResultCode));
                msgBuffer.append("] ");
            }
        }

        Object key = infoMap.get("license_feature_code");
        if (null != key) {
            // The value is expected to be a String. A different type throws ClassCastException
            // here.
            String keyValue = (String) key;
            msgBuffer.append("[").append(keyValue).append("]");
        }

        // toString never returns null, so this line is logged even when no field was present and
        // the text is empty.
        printErrorMesaage(msgBuffer.toString());
        return true;
    }

    private void printDebugMesaage(String msg) {
        if (msg != null) {
            Log.d(TAG_DEBUG, msg);
        }
    }

    private void printInfoMesaage(String msg) {
        if (msg != null) {
            Log.i(TAG_DEBUG, msg);
        }
    }

    private void printErrorMesaage(String msg) {
        if (msg != null) {
            Log.e(TAG_ERROR, msg);
        }
    }
}
