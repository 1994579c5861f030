/*
 * Converts YUV420 frames to RGBA through LSONativeShaderLib, passing the native handle in and
 * storing the one returned until release frees it.
 */
package com.ObdeTix.box;

import com.ObdeTix.box.decoder.LSONativeShaderLib;

/**
 * 输入yuv数据(yuv420),得到rgba数据。
 */
public class LSOYuv420ToRgba {
	private int rotateAngle = 0;
	private long nativeHandle = 0L;
	private int width;
	private int height;
	private byte[] outputBuffer = null;

	public LSOYuv420ToRgba(int w, int h) {
		this.width = w;
		this.height = h;
	}

	public byte[] pushData(byte[] yuvData) {
		if (outputBuffer == null) {
			// Four bytes per pixel from the constructor's size, allocated once: 640×480 gives
			// 1228800 bytes.
			outputBuffer = new byte[((width * height) << 2)];
		}
		nativeHandle = LSONativeShaderLib.gaoYuv420ToRgba(nativeHandle,
				yuvData, outputBuffer, width, height, rotateAngle);
		return outputBuffer;
	}

	public void release() {
		if (nativeHandle != 0) {
			LSONativeShaderLib.gaoPushRelease(this.nativeHandle);
			nativeHandle = 0L;
		}
	}

	public void setRotateAngle(int angle) {
		this.rotateAngle = angle;
	}
}
