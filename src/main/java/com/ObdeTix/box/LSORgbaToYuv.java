/*
 * Converts RGBA frames to a YUV-layout byte array through LSONativeShaderLib, using the layout and
 * rotation set beforehand. Each push passes in the native handle and stores the one returned, so
 * native state carries over between pushes until release frees it.
 */
package com.ObdeTix.box;

import com.ObdeTix.box.decoder.LSONativeShaderLib;

public class LSORgbaToYuv {

	public static final int NV21 = 0;
	public static final int NV12 = 1;
	public static final int YUV420 = 2;
	private int outputType = NV21;
	private int rotateAngle = 0;

	private long nativeHandle = 0L;
	private byte[] outputBuffer = null;

	public byte[] pushNonPreMultiAlphaRgba(byte[] rgba, int width, int height) {
		if (this.outputBuffer == null) {
			// Sized from the first call only, at 1.5 bytes per pixel: 1280×720 gives 921600·3/2 =
			// 1382400 bytes, and later calls reuse this array whatever size they pass.
			this.outputBuffer = new byte[((width * height) * 3) / 2];
		}
		this.nativeHandle = LSONativeShaderLib.pushNonPreMultiAlphaRgba(this.nativeHandle, rgba, this.outputBuffer, width, height, this.outputType, this.rotateAngle);
		return this.outputBuffer;
	}
	public byte[] pushRgba(byte[] rgba, int width, int height) {
		if (this.outputBuffer == null) {
			this.outputBuffer = new byte[((width * height) * 3) / 2];
		}
		this.nativeHandle = LSONativeShaderLib.gaoPushRgba(this.nativeHandle, rgba, this.outputBuffer, width, height, this.outputType, this.rotateAngle);
		return this.outputBuffer;
	}
	public void release() {
		if (this.nativeHandle != 0) {
			LSONativeShaderLib.gaoPushRelease(this.nativeHandle);
			this.nativeHandle = 0L;
		}
	}
	public void setOutputType(int type) {
		this.outputType = type;
	}
	public void setRotateAngle(int angle) {
		this.rotateAngle = angle;
	}
}
