/*
 * Writes raw frame data to one file through a BufferedOutputStream. Every overload except the
 * ByteBuffer one counts its calls against maxFrames and drops the data once the cap is reached.
 * The int and float overloads convert to bytes and go through the ByteBuffer one. closeWriteFile
 * or release closes the stream and returns the path.
 */
package com.ObdeTix.box;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

public class LSOWriteFile {
	private FileOutputStream fos;
	private BufferedOutputStream bos;

	private String filePath = null;

	private int maxFrames = 30;
	private int frameCount = 0;

	public LSOWriteFile(String writePath) {
		fos = null;
		bos = null;
		openFile(writePath);
	}

	/**
	 * @param path
	 * @param frameCount 写入帧数，默认等于：30
	 */
	public LSOWriteFile(String path, int frameCount) {
		fos = null;
		bos = null;
		openFile(path);
		// Set after openFile, so the file is opened even when the cap is zero or negative; such a
		// cap makes every counted write be dropped.
		maxFrames = frameCount;
	}

	/*
	 * @path to save video file
	 */
	private boolean openFile(String path) {
		filePath = path;
		try {
			if (path != null) {
				fos = new FileOutputStream(new File(path));
				bos = new BufferedOutputStream(fos);
				// Only bos is kept, and closing it closes the file stream too; with a null path or
				// an open failure both stay null and writes just log.
				fos = null;
				return true;
			}
		} catch (Exception e) {
			Log.e("ObdeTix", "video yuvEncoder cannot open write file: " + e.toString());
		}
		return false;
	}

	/**
	 * release资源。
	 *
	 * @return 写入的本地文件路径
	 */
	public String closeWriteFile() {
		try {
			if (bos != null) {
				bos.close();
				bos = null;
			}
			if (fos != null) {
				fos.close();
				fos = null;
			}

		} catch (IOException e) {
			Log.e("ObdeTix", "write file error. " + e);
		}
		return filePath;
	}

	public String release() {
		return closeWriteFile();
	}

	/**
	 * 写入到本地文件
	 *
	 * @param buf
	 */
	public void writeFile(final ByteBuffer buf) {
		String err = "LSOWriteFile video encoder write file error bos is null";
		// Rewinding makes the write cover index 0 up to the limit, whatever the buffer's position
		// was.
		buf.rewind();
		final byte[] outData = new byte[buf.remaining()];
		if (bos != null) {
			buf.get(outData);
			try {
				bos.write(outData);
			} catch (IOException e) {
				err = e.toString();
				Log.e("ObdeTix", err);
			}
		} else {
			Log.e("ObdeTix", err);
		}
	}

	public void writeFile(final IntBuffer buf) {
		// The count is compared before it is incremented, so maxFrames calls pass: 30 with the
		// default of 30. The ByteBuffer overload has no cap of its own.
		if (frameCount++ >= maxFrames) {
			Log.e("ObdeTix", "write file error. max frame  is " + maxFrames);
			return;
		}

		// Four bytes per int, in the direct buffer's default big-endian order: 100 remaining ints
		// become 400 bytes. put consumes buf, leaving its position at its limit.
		ByteBuffer buf1 = ByteBuffer.allocateDirect(buf.remaining() * 4);
		IntBuffer buf2 = buf1.asIntBuffer();
		buf2.put(buf);
		writeFile(buf1);
	}

	/**
	 * @param data
	 */
	public void writeFile(final byte[] data) {

		String err = "video encoder write file error bos is null";
		// The count grows even when the stream is null or the write fails.
		if (frameCount++ >= maxFrames) {
			Log.e("ObdeTix", "write file error. max frame  is " + maxFrames);
			return;
		}
		if (bos != null) {
			try {
				bos.write(data);
			} catch (IOException e) {
				err = e.toString();
				Log.e("ObdeTix", err);
			}
		} else {
			Log.e("ObdeTix", err);
		}
	}

	public void writeFile(final byte[] data, int offset, int size) {

		if (frameCount++ >= maxFrames) {
			Log.e("ObdeTix", "write file error. max frame  is" + maxFrames);
			return;
		}
		String err = "video encoder write file error bos is null";
		if (bos != null) {
			try {
				bos.write(data, offset, size);
			} catch (IOException e) {
				err = e.toString();
				Log.e("ObdeTix", err);
			}
		} else {
			Log.e("ObdeTix", err);
		}
	}

	public void writeFile(final float[] buf) {
		if (frameCount++ >= maxFrames) {
			Log.e("ObdeTix", "write file error. max frame  is " + maxFrames);
			return;
		}

		// Same layout as the int overload: 16 floats become 64 big-endian bytes.
		ByteBuffer buf1 = ByteBuffer.allocateDirect(buf.length * 4);
		FloatBuffer buf2 = buf1.asFloatBuffer();
		buf2.put(buf);
		writeFile(buf1);
	}
}
