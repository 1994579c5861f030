/*
 * Holds process-wide SDK state in static fields: the app Context set by init, the temp directory
 * kept by FileCheck, the pboYuvReaderRelease flag and a cached result of one camera check.
 */
package com.ObdeTix.box;

import android.content.Context;
import android.hardware.Camera;

import com.ObdeTix.box.decoder.A0Version;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 核心
 * For the use  SDK function  of  editorBox
 */
public class LanSoEditorBox {
	public static String BUILD_SERIAL = A0Version.Jar_Version;
	public final static byte NO_AUDIO_PERMISSION = 2;
	private static AtomicBoolean cameraChecked = new AtomicBoolean(false);
	private static boolean cameraUsable = false;
	public static boolean pboYuvReaderRelease = true;
	public static Context context;


	/**
	 * @hide
	 */
	public static void init(Context ctx) {
		// Stores the context and makes the app's files directory the temp directory; a later
		// setTempFileDir replaces it.
		context = ctx;
		FileCheck.setTempDir(ctx.getFilesDir().getAbsolutePath());
	}


	/**
	 * 设置临时文件的存储路径
	 *
	 * @param dir
	 */
	public static void setTempFileDir(String dir) {
		FileCheck.setTempDir(dir);
	}

	public static String getTempFileDir() {
		return FileCheck.getTempDir();
	}

	/**
	 * 清理默认的文件夹下的所有文件。
	 */
	public static void deleteDefaultDirFiles() {

		FileCheck.clearDefaultDir();
	}


	/**
	 * 检测相机是否可用。
	 *
	 * @return
	 */
	public static boolean cameraIsCanUse() {

		if (!cameraChecked.get()) {

			Camera c = null;
			boolean canUse = false;

			try {
				c = CameraHelper.openCamera();
				if (c != null) {
					Camera.Parameters params = c.getParameters();
					// If opening the camera or either parameter call throws, canUse stays false.
					c.setParameters(params);
				}

				canUse = c != null;
			} catch (Exception e) {
			}

			if (canUse) {
				canUse = true;
				try {
					// Reads the private mHasPermission field of the Camera object by reflection;
					// if that lookup fails the result stays true.
					Field hasPermissionField = c.getClass().getDeclaredField("mHasPermission");
					hasPermissionField.setAccessible(true);
					canUse = hasPermissionField.getBoolean(c);
				} catch (Exception e) {
				}
			}

			if (c != null) {
				try {
					CameraHelper.releaseCamera();
				} catch (Exception e) {
					e.printStackTrace();
					// If release throws, the result is returned without being cached, so the next
					// call probes the camera again.
					return canUse;
				}
			}
			cameraChecked.set(true);
			cameraUsable = canUse;
		}
		return cameraUsable;
	}
	public static void setPboYuvReaderRelease(boolean yesno){
		pboYuvReaderRelease=yesno;
	}

}
