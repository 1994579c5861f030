/*
 * Static Java entry points to native debugging routines. Each takes an engine handle and forwards
 * it unchanged. The bean-returning methods cast the native Object results to
 * QueenRenderTargetBean, so the native side must build that type. The native implementations must
 * be registered before any call, or the JVM throws UnsatisfiedLinkError.
 */
package com.aliyun.android.libqueen.util;

public class QueenDebugUtil {
    private native static byte[] nGetAirImage(long handle);
    private native static Object[] nGetAllRenderTarget(long handle);
    private native static int nGetTextureAfterTransformMatrix(long handle);
    private native static Object nGetAirImageBean(long handle);
    private native static void nConvertBufFormat(byte[] srcBuf, int mWidth, int mHeight, int stride, int dstSize, byte[] outRgbaBuf,
                                                 int mInputDataWidth, int mInputDataHeight, int outRgbaBufStride, int rgbType);

    public static byte[] getAirImage(long handle) {
        return nGetAirImage(handle);
    }

    public static QueenRenderTargetBean getAirImageBean(long handle){
        return (QueenRenderTargetBean) nGetAirImageBean(handle);
    }

    public static QueenRenderTargetBean[] getAllRenderTarget(long handle) {
        // The native code must build a QueenRenderTargetBean[] array. An Object[] holding beans
        // would fail this cast.
        return (QueenRenderTargetBean[]) nGetAllRenderTarget(handle);
    }

    public static int getTextureAfterTransformMatrix(long handle) {
        return nGetTextureAfterTransformMatrix(handle);
    }

    public static void convertBufFormat(byte[] srcBuf, int mWidth, int mHeight, int stride, int dstSize, byte[] outRgbaBuf,
                                        int mInputDataWidth, int mInputDataHeight, int outRgbaBufStride, int rgbType) {
        // Arguments are forwarded in the same order. The native code writes the converted pixels
        // into outRgbaBuf.
        nConvertBufFormat(srcBuf, mWidth, mHeight, stride, dstSize, outRgbaBuf,
                mInputDataWidth, mInputDataHeight, outRgbaBufStride, rgbType);
    }

}
