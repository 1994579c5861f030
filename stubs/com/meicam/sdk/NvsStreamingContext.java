// Stand-in for the Meishe effect SDK (com.meicam.*, native renderer not in the tree): a plain stand-in, called members only.
// Its licence verdict refuses every licence: no licence file is made, and the stand-in cannot verify one.
package com.meicam.sdk;

import android.content.Context;
import android.util.Log;

public class NvsStreamingContext {
    private static final String TAG = "NvsStreamingContext";
    private static NvsStreamingContext sInstance;

    /** The SDK's licence verdict (used by every init and package install): always refuses, saying why. */
    public static boolean verifyLicense(String licensePath) {
        Log.e(TAG, "licence refused: " + licensePath);
        return false;
    }

    public static NvsStreamingContext init(Context context, String licensePath) {
        verifyLicense(licensePath);
        sInstance = new NvsStreamingContext();
        return sInstance;
    }

    public static void close() {
        sInstance = null;
    }
}
