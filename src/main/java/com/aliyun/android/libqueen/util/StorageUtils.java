package com.aliyun.android.libqueen.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * Provides application cache directories.
 */
public final class StorageUtils {

    private static final String EXTERNAL_STORAGE_PERMISSION = "android.permission.WRITE_EXTERNAL_STORAGE";

    private StorageUtils() {
    }

    /**
     * Returns absolute path to application cache directory.
     *
     * @param context Application context
     * @return Cache directory path
     */
    public static String getCacheDirectoryPath(Context context) {
        // Throws NullPointerException when neither the external nor the internal cache directory
        // is available.
        return getCacheDirectory(context, true).getPath();
    }

    /**
     * Returns application cache directory, preferring external storage.
     *
     * @param context Application context
     * @return Cache {@link File directory}. <b>Can be null in some unpredictable cases!</b>
     */
    public static File getCacheDirectory(Context context) {
        return getCacheDirectory(context, true);
    }

    /**
     * Returns application cache directory. External cache directory is used if
     * <b>preferExternal</b> is <b>true</b> and it is available. Two variants of cache directory:
     * <ol>
     * <li>/mnt/sdcard/Android/data/[package_name]/cache</li>
     * <li>/data/data/[package_name]/cache</li>
     * </ol>
     *
     * @param context        Application context
     * @param preferExternal Whether prefer external location for cache
     * @return Cache {@link File directory}. <br />
     * <b>NOTE:</b> Can be null in some unpredictable cases (if SD card is unmounted and
     * {@link Context#getCacheDir() Context.getCacheDir()} returns null).
     */
    public static File getCacheDirectory(Context context, boolean preferExternal) {
        File appCacheDir = null;
        // External storage is used only when it is requested, mounted, and writable under the
        // permission rule below.
        if (preferExternal && isExternalStorageMounted() && hasExternalStoragePermission(context)) {
            appCacheDir = getExternalCacheDir(context);
        }

        // Falls back to internal cache whenever the external directory is unavailable. This also
        // covers getExternalCacheDir() returning null.
        if (appCacheDir == null) {
            appCacheDir = context.getCacheDir();
        }
        return appCacheDir;
    }

    /**
     * Returns whether external storage is mounted or not.
     */
    public static boolean isExternalStorageMounted() {
        // Starting from "" means any failure to read the state counts as not mounted.
        String storageState = "";
        try {
            storageState = Environment.getExternalStorageState();
        } catch (NullPointerException e) {
            // state stays empty and is treated as not mounted
        }
        if (Environment.MEDIA_MOUNTED.equals(storageState)) {
            return true;
        }
        return false;
    }

    /**
     * Returns application external cache directory.
     * <p>
     * External cache directory will be /mnt/sdcard/Android/data/[package]/cache.
     *
     * @param context Application context
     * @return External cache {@link File directory}. <b>Can be null in some unpredictable cases!</b>
     */
    public static File getExternalCacheDir(Context context) {
        // API 9 and above use the platform method. Older versions build the directory by hand and
        // create it if it is missing.
        if (Build.VERSION.SDK_INT >= 9) {
            return context.getExternalCacheDir();
        } else {
            File dataDir = new File(context.getExternalFilesDir(null) + context.getPackageName());
            File cacheDir = new File(dataDir, "cache");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            return cacheDir;
        }
    }

    /**
     * Determine whether we hold the Manifest.permission.WRITE_EXTERNAL_STORAGE permission
     */
    private static boolean hasExternalWritePermission(Context context) {
        return context.checkCallingOrSelfPermission(EXTERNAL_STORAGE_PERMISSION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns true on API 19 and above, otherwise whether the WRITE_EXTERNAL_STORAGE permission is held
     */
    public static boolean hasExternalStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT >= 19) {
            return true;
        }
        return hasExternalWritePermission(context);
    }
}
