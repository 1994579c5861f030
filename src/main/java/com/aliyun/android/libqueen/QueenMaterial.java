/*
 * Keeps a single per-process catalogue of downloadable material packs, one per MaterialType, and
 * fetches missing ones through ResinEngine. init must run first: it records the application
 * context, which the preferences lookup depends on, and points the engine's download records at an
 * app-specific external folder. requestMaterial checks the preferences for a stored folder path;
 * if there is none, it registers the shared ResinCallback and starts a download of the URL
 * resolved from mMaterialUrlMap or the built-in defaults. When a download finishes, the callback
 * maps the id back to a type, stores the unpacked folder under the type's name and reports to the
 * caller's OnMaterialCallback.
 */
package com.aliyun.android.libqueen;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.aliyun.maliang.android.libresin.ResinCallback;
import com.aliyun.maliang.android.libresin.ResinConfig;
import com.aliyun.maliang.android.libresin.ResinEngine;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class QueenMaterial {

    public enum MaterialType {
        /** 模型 */
        MODEL,
        /** 贴纸 */
        STICKER,
        /** 调色 */
        LUT,
        /** 美妆 */
        MAKEUP,
        /** 智能背景 */
        BACKGROUND,
        /** 脸型 */
        FACE_EFFECTS
    }

    /**
     * Listener for request outcomes; onReady also fires at once from requestMaterial when no
     * download is needed.
     */
    public interface OnMaterialCallback {
        void onReady(MaterialType type);
        void onProgress(MaterialType type, int totalFileSize, int downloadFileSize, float percent);
        void onError(MaterialType type);
    }

    /**
     * Runs QueenLoader.initialize() on every call before returning the single instance, which the
     * holder class creates on its first access.
     */
    public static QueenMaterial getInstance() {
        QueenLoader.initialize();
        return LAZY_HOLDER.sInstance;
    }

    private QueenMaterial(){
    }

    private static class LAZY_HOLDER {
        static QueenMaterial sInstance = new QueenMaterial();
    }

    private static final String MODEL_URL_PRO       = "https://materials.example/sdk-resource-queen/model/v060100/android_pro.zip";
    private static final String MODEL_URL_ULTIMATE   = "https://materials.example/sdk-resource-queen/model/v060100/android_ultimate.zip";
    private static final String MODEL_URL_SEGMENT   = "https://materials.example/sdk-resource-queen/model/v060100/android_segment.zip";
    private static final String MODEL_URL_RECOGNITION   = "https://materials.example/sdk-resource-queen/model/v060100/android_recognition.zip";
    private static final String MODEL_URL_FULL      = "https://materials.example/sdk-resource-queen/model/v060100/android_full.zip";

    private static final String MATERIAL_URL_STICKER        = "https://materials.example/sdk-resource-queen/resource/sticker.zip";
    private static final String MATERIAL_URL_LUT            = "https://materials.example/sdk-resource-queen/resource/lookups.zip";
    private static final String MATERIAL_URL_MAKEUP         = "https://materials.example/sdk-resource-queen/resource/makeup.zip";
    private static final String MATERIAL_URL_BACKGROUND     = "https://materials.example/sdk-resource-queen/resource/background.zip";
    private static final String MATERIAL_URL_FACE_EFFECTS   = "https://materials.example/sdk-resource-queen/resource/face_effects.zip";

    private Context mContext;
    private OnMaterialCallback mOnMaterialCallback = null;
    private ResinCallback mResinCallback = null;
    /**
     * Per-type URL cache, filled by setMaterialUrl overrides or lazily by getMaterialUrl, and
     * searched in reverse by getMaterialType.
     */
    private Map<MaterialType, String> mMaterialUrlMap = new HashMap<>();

    /**
     * Set once a real download has started, after which setMaterialUrl refuses changes; volatile
     * so the flag is seen across threads.
     */
    private volatile boolean mHasRequest = false;
    private SharedPreferences mSharedPreferences = null;

    // 初始化
    public void init(Context context) {
        // The application context is kept rather than the caller's, so the singleton does not hold
        // on to an Activity.
        mContext = context.getApplicationContext();

        ResinConfig config = new ResinConfig();
        // Download records go under the app's external files folder "queen_material"; the engine
        // is configured only here, so this must precede any requestMaterial.
        config.downloadRecordPath = mContext.getExternalFilesDir("queen_material").getAbsolutePath();
        ResinEngine.getInstance().init(config);
    }

    /**
     * 根据类型获取素材文件夹路径
     * @param type 素材类型 {@link MaterialType}
     * @return 文件夹路径
     */
    public String getMaterialPath(MaterialType type) {
        // Returns "" until a download of this type has completed; needs init first because the
        // preferences come from the stored context, which is null before it.
        return getSharedPreferences().getString(type.name(), "");
    }

    /**
     * 根据类型下载素材，获取
     * @param type 素材类型 {@link MaterialType}
     * @return true: 需要下载, false： 已下载或者模型文件不需要下载
     */
    public boolean requestMaterial(MaterialType type) {

        // For STICKER with nothing stored, hasMaterial and modelNeedRequest are both false, so
        // needRequest is true and a download starts; for MODEL needRequest is always false, so the
        // model is never downloaded here and onReady fires at once.
        boolean hasMaterial = !TextUtils.isEmpty(getMaterialPath(type));
        boolean modelNeedRequest = (type == MaterialType.MODEL);
        boolean needRequest = !(modelNeedRequest || hasMaterial);
        if (needRequest) {
            // The callback is set again on each request, but getResinCallback returns the same
            // cached instance every time.
            ResinEngine.getInstance().setResinCallback(getResinCallback());
            ResinEngine.getInstance().downloadByUrl(getMaterialUrl(type), true, "", "");
            mHasRequest = true;
        }
        else if(null != mOnMaterialCallback){
            mOnMaterialCallback.onReady(type);
        }
        return needRequest;

    }

    /**
     * 配置 素材url
     * @param type 素材类型 {@link MaterialType}
     * @param url 素材url
     */
    public void setMaterialUrl(MaterialType type, String url) {
        // Only requests that actually started a download set mHasRequest, so calls answered from
        // stored paths do not lock the URL map.
        if (mHasRequest) {
            throw new RuntimeException("You must call setMaterialUrl(MaterialType, String) before requestMaterial(MaterialType)");
        }
        mMaterialUrlMap.put(type, url);
    }

    /**
     * 设置回调
     * @param callback {@link OnMaterialCallback}
     */
    public void setCallback(OnMaterialCallback callback) {
        mOnMaterialCallback = callback;
    }

// **** private methods

    private String getMaterialUrl(MaterialType type) {
        // A caller override from setMaterialUrl wins; otherwise the default is chosen once and
        // cached, so later lookups and getMaterialType see the same string.
        if (!mMaterialUrlMap.containsKey(type)) {
            String url = "";
            switch (type) {
                case MODEL:
                    String version = QueenUtil.getSdkVersionName();
                    // Suffixes are tested in this order against the SDK version; with
                    // "6.7.0-official-pro" from QueenUtil the first test matches and the pro model
                    // URL is used, while an unmatched version leaves an empty URL.
                    if(version.contains("-pro")){
                        url = MODEL_URL_PRO;
                    }else if(version.contains("-ultimate")){
                        url = MODEL_URL_ULTIMATE;
                    }else if(version.contains("-segment")){
                        url = MODEL_URL_SEGMENT;
                    }else if(version.contains("-recognition")){
                        url = MODEL_URL_RECOGNITION;
                    }else if(version.contains("-full")){
                        url = MODEL_URL_FULL;
                    }else{
                        url = "";
                    }
                    break;
                case STICKER:
                    url = MATERIAL_URL_STICKER;
                    break;
                case LUT:
                    url = MATERIAL_URL_LUT;
                    break;
                case MAKEUP:
                    url = MATERIAL_URL_MAKEUP;
                    break;
                case BACKGROUND:
                    url = MATERIAL_URL_BACKGROUND;
                    break;
                case FACE_EFFECTS:
                    url = MATERIAL_URL_FACE_EFFECTS;
                    break;
            }
            mMaterialUrlMap.put(type, url);
        }
        return mMaterialUrlMap.get(type);
    }

    private MaterialType getMaterialType(String url) {
        for (Map.Entry<MaterialType, String> entry : mMaterialUrlMap.entrySet()) {
            // Empty URLs are skipped so an unresolved entry cannot match; returns null when the id
            // equals no stored URL, and that null is passed on to the listener.
            if (!entry.getValue().isEmpty() && entry.getValue().equals(url)) {
                return entry.getKey();
            }
        }
        return null;
    }

    private SharedPreferences getSharedPreferences() {
        if (mSharedPreferences == null) {
            // Created on first use from mContext, so it depends on init having run.
            mSharedPreferences = mContext.getSharedPreferences("aliyun_queen_material", Context.MODE_PRIVATE);
        }
        return mSharedPreferences;
    }

    private ResinCallback getResinCallback() {
        if (mResinCallback == null) {
            mResinCallback = new ResinCallback() {
                @Override
                public void onDownloadCompleteCallback(int resType, String resId, String resUrl, String resPath, String[] realNames) {
                    super.onDownloadCompleteCallback(resType, resId, resUrl, resPath, realNames);
                    // The engine's resource id is matched against the stored URLs to recover which
                    // type finished.
                    MaterialType materialType = getMaterialType(resId);
                    if (realNames.length > 0 && materialType != null) {
                        // Joins the first unpacked name to the download folder, e.g. resPath "/d"
                        // and realNames {"sticker"} give "/d/sticker"; apply() writes
                        // asynchronously, and later requestMaterial calls for this type then skip
                        // the download.
                        String materialPath = resPath + File.separator + realNames[0];
                        getSharedPreferences().edit().putString(materialType.name(), materialPath).apply();
                    }
                    // onReady is still called when nothing was stored, with a null type if the id
                    // matched no URL.
                    if (null != mOnMaterialCallback) {
                        mOnMaterialCallback.onReady(materialType);
                    }
                }

                @Override
                public void onDownloadErrorCallback(int resType, String resId, String resUrl, String resPath, final String msg) {
                    super.onDownloadErrorCallback(resType, resId, resUrl, resPath, msg);
                    MaterialType materialType = getMaterialType(resId);
                    if (null != mOnMaterialCallback) {
                        mOnMaterialCallback.onError(materialType);
                    }
                }

                @Override
                public void onDownloadProgressCallback(int resType, String resId, String resUrl, String resPath, int finishSize, int totalSize) {
                    super.onDownloadProgressCallback(resType, resId, resUrl, resPath, finishSize, totalSize);
                    MaterialType materialType = getMaterialType(resId);
                    if (null != mOnMaterialCallback) {
                        // Percent is finishSize divided by totalSize as a float, so 512 of 2048
                        // gives 0.25.
                        mOnMaterialCallback.onProgress(materialType, finishSize, totalSize, 1f*finishSize/totalSize);
                    }
                }
            };
        }
        return mResinCallback;
    }

    void setAlgModelPath(QueenEngine engine) {
    }

}
