/*
 * Records OpenGL drawing into a video file through a SurfaceEncoder. The first drawBefore builds
 * the encoder and an EGL window surface on its input surface, then each drawBefore makes that
 * surface current with the GL context that was current at setup. The caller draws, and drawAfter
 * stamps and swaps the frame. releaseAsync drains and releases the encoder, destroys the surface
 * and returns the output path. Calls belong on the thread holding the app's GL context, because
 * the context is taken from EGL's current one.
 */
package com.ObdeTix.box;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.view.Surface;

import com.ObdeTix.box.decoder.LSONativeShaderLib;

public class LSOTextureRecorder {
	private EGLSurface eglSurface;
	private EGLDisplay eglDisplay;
	private EGLConfig eglConfig;
	private EGLContext eglContext;

	private SurfaceEncoder encoder = null;
	private String outputPath = null;
	/**
	 * Default of 2·1024·1024 = 2097152 bits per second, kept when the constructor is given 307200
	 * or less.
	 */
	private int bitRate = 2 * 1024 * 1024;
	private boolean frameDrawn = false;
	/**
	 * startTimeUs is the wall time of the first recorded frame and durationUs the offset of the
	 * last presented one; both are -1 before any frame and are reset when drawBefore sets up a new
	 * encoder.
	 */
	private long startTimeUs = -1;
	private long durationUs = -1;
	private int width, height;

	/**
	 * @param outputV  输出的视频宽度。
	 * @param outputH  输出的视频高度。
	 * @param bitRate  指定视频的编码比特率，不大于300K时使用默认值。
	 * @param path     指定输出视频的路径。
	 */
	public LSOTextureRecorder(int outputV, int outputH, int bitRate, String path) {
		this.width = outputV;
		this.height = outputH;
		if (bitRate > 300 * 1024 /*大于300k */)
			this.bitRate = bitRate;
		this.outputPath = path;
	}

	/**
	 * Create EGL surface based on the current OpenGL ES context.
	 *
	 * @param surface
	 * @return resource of OpengGL EGLSurface
	 */
	public EGLSurface createWindowSurface(Object surface) {
		// Returns null for any other surface type instead of throwing; the EGL failures below
		// throw RuntimeException.
		if (!(surface instanceof Surface) && !(surface instanceof SurfaceTexture)) {
			LSOLog.e("invalid surface: " + surface);
			return null;
		}

		int[] surfaceAttrs = {EGL14.EGL_NONE};

		EGLConfig[] configs = null;
		int[] numConfigs = null;
		EGLSurface eglSurface;

		// get current OpenGL ES contexts for App
		eglContext = EGL14.eglGetCurrentContext();

		// for getting current Android device EGL Display
		eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		int[] version = new int[2];
		if (!EGL14.eglInitialize(eglDisplay, version, 0, version, 1)) {
			eglDisplay = null;
			throw new RuntimeException("unable to initialize EGL14");
		}

		// RGBA8888, depth 16, OpenGL ES2 renderable
		int[] attribList =
				{EGL14.EGL_RED_SIZE, 8,
						EGL14.EGL_GREEN_SIZE, 8,
						EGL14.EGL_BLUE_SIZE, 8,
						EGL14.EGL_ALPHA_SIZE, 8,

						EGL14.EGL_DEPTH_SIZE, 16,
						EGL14.EGL_STENCIL_SIZE, 0,
						EGL14.EGL_RENDERABLE_TYPE, 4,
						EGL14.EGL_NONE, 0,
						EGL14.EGL_NONE};

		// replace the placeholder pair with EGL_RECORDABLE_ANDROID = 1
		attribList[14] = EGLExt.EGL_RECORDABLE_ANDROID;
		attribList[15] = 1;

		LSOLog.i("opengles core use length  recordable android. 0.");

		configs = new EGLConfig[1];
		numConfigs = new int[1];
		if (!EGL14.eglChooseConfig(eglDisplay, attribList, 0, configs, 0, configs.length, numConfigs, 0)) {
			LSOLog.w("unable to find RGB8888 / 2 EGLConfig");
			configs = null;
		}

		EGLConfig config = (configs != null) ? configs[0] : null;
		if (config == null) {
			throw new RuntimeException("Unable to find a suitable EGLConfig");
		}

		int[] contextAttrs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};

		// The context made here is destroyed at once; any EGL error it leaves is only logged, and
		// setup goes on to create the window surface.
		EGLContext createdContext = EGL14.eglCreateContext(eglDisplay, config, eglContext, contextAttrs, 0);
		int error = EGL14.eglGetError();
		if (createdContext != null && createdContext != EGL14.EGL_NO_CONTEXT)
			EGL14.eglDestroyContext(eglDisplay, createdContext);
		if (error != EGL14.EGL_SUCCESS) {
			LSOLog.e(error == EGL14.EGL_BAD_ALLOC ? "OpenGL operation: error, 0x3003 alloc memory is bad."
					: "OpenGL operation:eglCreateContexterror,  OpenGL error code is: 0x"
					+ Integer.toHexString(error));
		}

		eglConfig = config;

		eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, config, surface, surfaceAttrs, 0);
		if (eglSurface == null)
			LSOLog.e("surface was null");

		return eglSurface;
	}

	/**
	 * Finish drawing.
	 *
	 * @return 当前帧的时间(微秒)，不需要输出时返回-1
	 */
	public long drawAfter() {
		if (encoder == null)
			return -1;
		// Microseconds from a millisecond clock, so frames within the same millisecond get the
		// same value.
		long ptsUs = AssetResolver.currentTimeMillis() * 1000;

		if (startTimeUs == -1)
			startTimeUs = ptsUs;

		LSONativeShaderLib.destroyLayer();

		encoder.drainEncoder();

		// The first frame gives 0, which passes because durationUs starts at -1. Only a strictly
		// later time is presented: frames at 1000 ms and 1033 ms give 0 and 33000, the second
		// shown at 33000000 ns since eglPresentationTimeANDROID takes nanoseconds; another frame
		// at 1033 ms returns -1 with no swap.
		if (ptsUs - startTimeUs > durationUs) {
			durationUs = ptsUs - startTimeUs;
			EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, 1000 * durationUs);
			EGL14.eglSwapBuffers(eglDisplay, eglSurface);
			return durationUs;
		} else {
			frameDrawn = false;
		}

		return -1;
	}

	public boolean drawBefore() {
		// Setup runs only while encoder is null, so later calls go straight to making the surface
		// current.
		if (encoder == null && encoder == null) {

			try {
				startTimeUs = -1;
				durationUs = -1;
				if (bitRate == 0)
					bitRate = AssetResolver.calcBitRate(width * height);
				encoder = new SurfaceEncoder();
				encoder.prepare(width, height, bitRate, outputPath);
				eglSurface = createWindowSurface(encoder.getInputSurface());
				encoder.start();
			} catch (Exception e) {
				LSOLog.e("camera setup recorder error.", e);
				if (encoder != null) {
					try {
						encoder.release();
					} catch (Exception e1) {
						e1.printStackTrace();
						encoder = null;
					}
					encoder = null;
				}
				// After a failed setup the surface is EGL_NO_SURFACE and false is returned.
				EGL14.eglDestroySurface(eglDisplay, eglSurface);
				eglSurface = EGL14.EGL_NO_SURFACE;
				return false;
			}
		}

		// A failed makeCurrent is only logged; the method still returns true.
		if (!EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
			LSOLog.e("OpenGL cannot makeCurrent context.");
		}

		LSONativeShaderLib.gxo2(width, height);

		LSONativeShaderLib.buildLayer(0, 0, 0, 0);

		return true;
	}

	/**
	 * Offset in microseconds of the last presented frame, or -1 before any frame.
	 */
	public long getDurationUs() {
		return durationUs;
	}

	/**
	 * Disconnect the encoder for recording.
	 *
	 * @return 输出视频的路径
	 */
	public String releaseAsync() {
		// One more drain before release; with no encoder only the surface is destroyed, and the
		// path is returned in both cases.
		if (encoder != null) {
			encoder.drainEncoder();
			try {
				encoder.release();
			} catch (Exception e) {
				e.printStackTrace();
				encoder = null;
			}
			encoder = null;
		}
		EGL14.eglDestroySurface(eglDisplay, eglSurface);
		eglSurface = EGL14.EGL_NO_SURFACE;
		return outputPath;
	}
}
