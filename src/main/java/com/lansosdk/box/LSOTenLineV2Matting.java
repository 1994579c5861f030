/*
 * Loads the TenLineJniV2 native library and wraps its native calls for segmenting images.
 * segmentRgba turns an RGBA byte frame into a float RGB array, passes it with a four-element shape
 * array to native TL9, and narrows the returned ints to bytes. The float array is built once,
 * sized from TL1 and TL2, and kept in a static field that every call reuses until release clears
 * it and calls TL10.
 */
package com.lansosdk.box;

import android.util.Log;

import java.nio.FloatBuffer;

public class LSOTenLineV2Matting {
    private static String logTag = "ObdeTix";

    static {
        System.loadLibrary("TenLineJniV2");
    }

    /**
     * Float RGB input, built on the first segmentRgba call with length getWidth() times
     * getHeight() times three.
     */
    private static FloatBuffer inputBuffer = null;

    public static native int TL1(String videoPath);

    public static native int TL2(String videoPath);

    public static native int TL8(String modelPath,
                                  String configPath,
                                  String weightPath,
                                  String rootDirPath,
                                  boolean useFp16
    );

    public static native int TL88(String modelPath,
                                  String configPath,
                                  String weightPath,
                                  String rootDirPath,
                                  boolean useFp16
    );

    public static native int[] TL9(float[] pixels, int[] shape);

    public static native int TL10();



    public static native int setLicenseData(byte[] licenses, int key);


    public static int getWidth( ) {
        return TL1("LSOmedia.service");
    }

    public static int getHeight( ) {
        return  TL2("LSOmedia.service");
    }

    /**
     * 初始化
     */
    public static int init(String modelPath, String configPath, String weightPath, String rootDirPath, boolean useFp16) {
        int ret  = TL8(modelPath, configPath, weightPath, rootDirPath, useFp16);
        return  ret;
    }

    public static int supportGPU(String modelPath, String configPath, String weightPath, String rootDirPath, boolean useFp16) {
        int ret  = TL88(modelPath, configPath, weightPath, rootDirPath, useFp16);
        return  ret;
    }
    public static   int[] segmentData(float[] pixels, int[] shape) {
        return TL9( pixels,  shape);
    }

    public static byte[] segmentRgba(byte[] data) throws Exception {

        // Built only when null, so its size stays fixed until release; for example 256 by 256
        // gives 196608 floats.
        if(inputBuffer==null){
            int width = getWidth();
            int length = getHeight() * width * 3;
            float[] array = new float[length];
            inputBuffer = FloatBuffer.wrap(array, 0, length);
        }
        float[] arrays = inputBuffer.array();

        // RGBA -> RGB, alpha dropped
        int dstIndex = 0;
        int srcIndex = 0;
        // Each pass reads four source bytes and writes three floats, so data needs at least
        // length/3*4 bytes (262144 for 256 by 256); the 0xFF mask keeps values 0 to 255 instead of
        // negative bytes.
        while (dstIndex < arrays.length) {
            arrays[dstIndex] = (data[srcIndex] & 0xFF);
            arrays[dstIndex + 1] = (data[srcIndex + 1] & 0xFF);
            arrays[dstIndex + 2] = (data[srcIndex + 2] & 0xFF);

            dstIndex += 3;
            srcIndex += 4;
        }
        int[] shape = new int[4];
        int[] out = segmentData(inputBuffer.array(),shape);
        if (out != null) {
            byte[] byteArray = new byte[out.length];
            for (int i = 0; i < byteArray.length; i++) {
                // The cast keeps only the low eight bits, so 255 becomes byte -1 and values above
                // 255 wrap.
                byteArray[i] = (byte) out[i];
            }
            return byteArray;
        }else{
            // A null native result is only logged, and the caller gets null rather than an
            // exception.
            Log.e(logTag ,"ten line segmentRgba  error. return null");
        }
        return null;
    }

    public static int release() {
        // With the buffer cleared, the next segmentRgba call reads the sizes again and allocates a
        // new array.
        if(inputBuffer!=null){
            inputBuffer = null;
        }
        return TL10();
    }


    public static native int yunD(byte[] licenseData);

}
