/*
 * Declares static native entry points implemented in the TenLineJniV2 library; the class holds no
 * state and each method returns whatever the native side returns.
 */
package com.ObdeTix.box;

/**
 * 快速抠像
 */
public class LSOFastMattingAPI {

    public native static int TL1(String modeLFilePath);

    public native static int TL2(String binary_bin);

    public native static int[] TL9(float[] rgb, int[] cutColor_c_data_w_h);

    public native static int TL10();

    public native static int TL8(String logoPicPath, String logoPicPath176,
                                 String logoPicPath640, String fileSavePath,
                                 boolean b);

    public native static int TL88(String key,
                                  String licenseString,
                                  String videoFilePath,
                                  String hardcodeConfigFilePath);


    static {
        // Runs at class initialization, so the library is loaded before any native method here can
        // be called.
        System.loadLibrary("TenLineJniV2");
    }

}
