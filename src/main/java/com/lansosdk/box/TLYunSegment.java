/*
 * Declares the TLYunSegment native entry points: license data, an NPU-support check, setup from
 * model and config paths, texture size and a YUV format, and matting a source buffer against a
 * background.
 */
package com.lansosdk.box;

public class TLYunSegment {

    static {
        System.loadLibrary("TLYunSegment");
    }

    public static native int setLicenseData(byte[] licenses, int key);

    //检查硬件是否支持, 包含NPU
    public static native boolean checkNpu(String modelPath,String configPath);

    public static native int yun1(String modelPath, String configPath, int texWwidth, int texHeight, String yuvFmt);

     public static native int yun2();


    public static native int yun12();

    public static native int mattingLittleData(byte[] src, byte[] bg);

   public static native int yun13();

   
}
