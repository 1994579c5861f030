// Stand-in for the Meishe effect SDK (com.meicam.*, native renderer not in the tree): a plain stand-in, called members only.
// Without an accepted licence it makes no render core (BeautyRender then keeps the camera frame) and human
// detection stays off; effects are still made and keep the values set on them.
package com.meicam.effect.sdk;

import android.content.Context;
import android.util.Log;

import com.meicam.sdk.NvsAssetPackageManager;
import com.meicam.sdk.NvsRational;
import com.meicam.sdk.NvsStreamingContext;

public class NvsEffectSdkContext {
    private static final String TAG = "NvsEffectSdkContext";
    private static NvsEffectSdkContext sInstance;
    private static boolean sHumanDetection;

    private final boolean mLicensed;
    private final NvsAssetPackageManager mAssetPackageManager = new NvsAssetPackageManager();

    private NvsEffectSdkContext(boolean licensed) {
        mLicensed = licensed;
    }

    public static NvsEffectSdkContext init(Context context, String licensePath, int flags) {
        sInstance = new NvsEffectSdkContext(NvsStreamingContext.verifyLicense(licensePath));
        return sInstance;
    }

    public static NvsEffectSdkContext getInstance() {
        return sInstance;
    }

    public static void close() {
        sInstance = null;
    }

    /** Null without an accepted licence. */
    public NvsEffectRenderCore createEffectRenderCore() {
        if (!mLicensed) {
            Log.e(TAG, "no licence: no render core, frames are not processed");
            return null;
        }
        return new NvsEffectRenderCore();
    }

    public NvsVideoEffect createVideoEffect(String fxName, NvsRational aspectRatio) {
        return new NvsVideoEffect();
    }

    public NvsAssetPackageManager getAssetPackageManager() {
        return mAssetPackageManager;
    }

    public static boolean initHumanDetection(Context context, String modelPath, String licensePath, int features) {
        sHumanDetection = NvsStreamingContext.verifyLicense(licensePath);
        return sHumanDetection;
    }

    /** "true" once the data is set up, "false" while human detection is off. */
    public static String setupHumanDetectionData(int dataType, String dataPath) {
        return String.valueOf(sHumanDetection);
    }
}
