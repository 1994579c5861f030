/*
 * Converts NV21 or NV12 frames to RGBA bytes through a native converter whose handle, zero at
 * first, is stored from each call and passed into the next. A single output array of
 * width*height*4 bytes is reused, so every call overwrites the previous result.
 */
package com.ObdeTix.box;

import com.ObdeTix.box.decoder.LSONativeShaderLib;

public class LSONv21ToRgba {
    private int rotateAngle = 0;
    private int width, height;
    private long nativeHandle = 0;
    private byte[] outputData = null;

    public LSONv21ToRgba(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public byte[] convertData(byte[] input) {
        if (outputData == null) {
            // A 640x480 frame gives 1,228,800 bytes; the size is fixed at construction.
            outputData = new byte[(width * height) << 2];
        }
        nativeHandle =
                LSONativeShaderLib.gaoNv21ToRgba(nativeHandle, input, outputData, width, height, rotateAngle);
        return outputData;
    }

    public byte[] convertNv12Data(byte[] input) {
        if (outputData == null) {
            outputData = new byte[(width * height) << 2];
        }
        nativeHandle =
                LSONativeShaderLib.gaoNv12ToRgba(nativeHandle, input, outputData, width, height, rotateAngle);
        return outputData;
    }

    public void release() {
        if (nativeHandle != 0) {
            LSONativeShaderLib.gaoPushRelease(nativeHandle);
            nativeHandle = 0;
        }
    }

    /**
     * 设置旋转角度。 0 90 180 270
     */
    public void setRotateAngle(int rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

}
