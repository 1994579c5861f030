package com.valdenor.meishe.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for the Meishe data: asset copies and file name parts.
 */
public class FileUtils {
    private static final String TAG = "FileUtils";

    /**
     * Copies assets/{assetDir}/{fileName} to {external files dir}/{assetDir}/{fileName} unless it is there.
     * Returns whether the file is there afterwards.
     */
    public static boolean copyFileIfNeed(Context context, String fileName, String assetDir) {
        File target = new File(new File(context.getExternalFilesDir(null), assetDir), fileName);
        if (target.exists()) {
            return true;
        }
        target.getParentFile().mkdirs();
        try (InputStream in = context.getAssets().open(assetDir + "/" + fileName);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            Log.e(TAG, "copy " + assetDir + "/" + fileName + " failed: " + e);
            target.delete();
            return false;
        }
    }

    /** "a/b/c.ext" → "c.ext" */
    public static String getFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** "a/b/c.1.ext" → "c.1"; null stays null */
    public static String getFileNameWithoutSuffix(String path) {
        if (path == null) {
            return null;
        }
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }

    /** "a/b/c.ext" → "ext"; "" when there is none, null for null */
    public static String getFileExtension(String path) {
        if (path == null) {
            return null;
        }
        String name = getFileName(path);
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
