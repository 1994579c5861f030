/*
 * Holds process-wide matting settings as static state: a MattingConfig for fast or good mode, and
 * the thread that loads the model. loadModel starts a ModelLoader thread, and joinLoadModelFinish
 * waits for it and clears the reference. isLoadFinish reports on that reference, and the switch
 * methods call joinLoadModelFinish before changing config. copyAssetModel copies an asset into the
 * app's files directory and returns its path.
 */
package com.lansosdk.MattingAPI;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 用于判断和设置抠图需要的模型等
 */
public class LSOMattingAuth {
    protected static MattingConfig config;

    static Thread loadThread = null;


    public static boolean isFastMattingMode() {
        return config != null && config.isFastMode();
    }

    public static boolean isLowCPU() {
       return false;
    }

    public static boolean isTestingPerformance() {
        // A performance state of 0 counts as testing; a null config counts as not testing.
        return config != null && config.getPerformanceState() == 0;
    }

    public static boolean isLoadFinish() {
        // Below Android M this always reports false; from M on it is true only when no load thread
        // is recorded, that is before loadModel or after joinLoadModelFinish.
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M)
        {
            return loadThread == null;
        }else{
            return false;
        }
    }

    public static void loadModel(Context context) {
        loadThread = new Thread(new ModelLoader(context));
        loadThread.start();
    }

    /**
     * 加入加载模型的线程，等待加载结束
     */
    static public void joinLoadModelFinish() {
        if (loadThread != null && Build.VERSION.SDK_INT>= Build.VERSION_CODES.M) {
            try {
                // Waits at most 20 seconds, and the reference is cleared whether the thread ended
                // or the wait ran out.
                loadThread.join(20000);
                loadThread=null;
            } catch (InterruptedException e) {
                Log.e("ObdeTix", "joinLanSongAiSDKFinish error.");
            }
        }
    }

    /**
     * 设置是否强制使用V2模型.
     *
     * @param use -true 强制使用V2模型
     */
    public static void forceUseV2Model(boolean use) {
        MattingConfig.useV2Model = use;
    }

    public static void switchToFastMatting() {
        joinLoadModelFinish();
        config.useFastMatting();
    }

    public static void switchToGoodMatting() {
        joinLoadModelFinish();
        config.useGoodMatting();
    }

    static String copyAssetModel(Context context, String modelName) {
        String assetModelPath = context.getFilesDir().getAbsolutePath() + "/" + modelName;
        try {
            File file = new File(assetModelPath);
            // An existing file is reused as is, so the asset is copied only the first time.
            if (!file.exists()) {

                // Writing to a .tmp file and renaming it afterwards keeps a partly copied model
                // from appearing under the final name.
                File tmpFile = new File(assetModelPath + ".tmp");
                try (InputStream assetsStream = context.getResources().getAssets().open(modelName);
                     FileOutputStream modelOutputStream = new FileOutputStream(tmpFile)) {
                    byte[] readByte = new byte[7 * 1024];
                    int length = -1;

                    while ((length = assetsStream.read(readByte)) > 0) {
                        modelOutputStream.write(readByte, 0, length);
                    }
                }
                // A failed rename deletes the temporary copy and returns null, as does any
                // exception during the copy.
                if (!tmpFile.renameTo(file)) {
                    tmpFile.delete();
                    return null;
                }
            }

        } catch (Exception e) {
            Log.d("ObdeTix", "[copy model] ERROR.assets Name:" + modelName);
            return null;
        }
        return assetModelPath;
    }
}
