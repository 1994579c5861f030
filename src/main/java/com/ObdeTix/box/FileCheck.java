package com.ObdeTix.box;

import java.io.File;

/** The SDK's temp folder and file checks. */
public class FileCheck {
    private static String tempDir = null;

    public static void setTempDir(String dir) {
        tempDir = dir;
    }

    public static String getTempDir() {
        return tempDir;
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).isFile();
    }

    /** Deletes the files (not the folders) under the temp folder. */
    public static void clearDefaultDir() {
        File[] files = tempDir == null ? null : new File(tempDir).listFiles();
        if (files == null) return;
        for (File f : files) {
            if (f.isFile()) f.delete();
        }
    }
}
