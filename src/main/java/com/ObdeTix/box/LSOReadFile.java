/*
 * Reads file bytes in one of two ways. The constructor opens a stream that readBytes drains into
 * caller arrays until release closes it, while the static readBytesFromFile reads a whole file at
 * once. The opened flag guards readBytes and is set only for an existing, non-empty regular file.
 */
package com.ObdeTix.box;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * 内部使用的类
 */
public class LSOReadFile {
    private FileInputStream inputStream = null;
    private boolean opened = false;

    public LSOReadFile(String filePath) {
        if (filePath == null) {
            opened = false;
            return;
        }
        File file = new File(filePath);

        // A missing path or a directory leaves opened false, so readBytes returns 0.
        if (!file.exists() || !file.isFile())
            return;

        try {
            inputStream = new FileInputStream(file);
            // An empty file also leaves opened false, while the stream itself stays open until
            // release.
            if (inputStream.getChannel().size() == 0) {
                Log.d("ContentValues", "The FileInputStream has no content!");
                opened = false;
                return;
            }
            opened = true;

        } catch (IOException e) {
            LSOLog.e("video yuvEncoder cannot open read file: " + e.toString());
            opened = false;
        }
    }

    public static byte[] readBytesFromFile(String filePath) {

        File file = new File(filePath);
        if (!file.exists()) {
            LSOLog.e("File doesn't exist! path: " + filePath);
            return null;
        }

        FileInputStream is = null;
        try {
            is = new FileInputStream(file);

            // Missing, empty and unreadable files all give null, and the stream is closed in
            // finally on every path.
            if (is.getChannel().size() == 0) {
                Log.d("ContentValues", "The FileInputStream has no content!");
                return null;
            }

            // The array is sized from available() and filled by one read call.
            byte[] data = new byte[is.available()];
            is.read(data);
            return data;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    public int readBytes(byte[] out) {
        // Returns 0 when the file is not opened or read throws, and -1 at end of file, as
        // FileInputStream.read does.
        if (!opened) return 0;
        int nBytes = 0;
        try {
            nBytes = inputStream.read(out);
            return nBytes;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 释放后不要再使用本实例。
     */
    public void release() {
        try {
            if (inputStream != null) {
                inputStream.close();
                inputStream = null;
            }
        } catch (IOException e) {
            LSOLog.e("write file error. " + e);
        }
    }

}
