/*
 * Supplies a random per-device identifier that survives restarts by keeping it in a properties
 * file on external storage, and reports whether external-storage write permission is granted.
 * getDeviceUUID returns the static cache if set, otherwise tries to load the file, and otherwise
 * generates a new ID and passes it to writeUUIDToFile. That write runs later on ExecutorHelper's
 * scheduled thread and reschedules itself every 3 seconds until it succeeds or ten attempts have
 * run, counting attempts in the shared sWriteUUIDCount.
 */
package com.aliyun.android.libqueen.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.aliyun.android.libqueen.util.ContextManager;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.Properties;
import java.util.UUID;

public class BizHelper {

    private static final String UUID_DIR = "AlivcData";
    private static final String UUID_FILE = "alivc_data.txt";
    private static final String UUID_PROP = "UUID";
    private static final int MAX_WRITE_COUNT = 10;

    private static String sDeviceUUID;
    private static int sWriteUUIDCount;

    /**
     * Synchronized, so a second caller waits and then sees the ID cached by the first instead of
     * generating another.
     */
    public static synchronized String getDeviceUUID() {
        if (!TextUtils.isEmpty(sDeviceUUID)) {
            return sDeviceUUID;
        }

        File sdcard = Environment.getExternalStorageDirectory();
        File uuidDir = new File(sdcard, UUID_DIR);
        final File uuidFile = new File(uuidDir, UUID_FILE);

        boolean dirExists = uuidDir.exists();
        if (!dirExists) {
            dirExists = uuidDir.mkdir();
        }

        if (dirExists) {
            try {
                Properties prop = new Properties();
                // A missing or unreadable file throws here; the catch below swallows it, leaving
                // sDeviceUUID unset so a new ID is generated.
                FileReader reader = new FileReader(uuidFile);
                try {
                    prop.load(reader);
                } finally {
                    reader.close();
                }
                sDeviceUUID = prop.getProperty(UUID_PROP);
            } catch (Throwable ignore) {
            }
        }

        if (TextUtils.isEmpty(sDeviceUUID)) {
            // Starts a fresh attempt count for the write chain about to begin.
            sWriteUUIDCount = 0;
            // Dropping the four dashes turns the 36-character UUID text into 32 hex characters.
            sDeviceUUID = UUID.randomUUID().toString().replace("-", "");
            // The new ID is cached and returned at once; persisting it happens later and may fail
            // without affecting the return value.
            writeUUIDToFile(uuidFile, sDeviceUUID);
        }

        return sDeviceUUID;
    }

    private static void writeUUIDToFile(final File uuidFile, final String uuidValue) {
        if (uuidFile == null || TextUtils.isEmpty(uuidValue)) {
            return;
        }

        ExecutorHelper.getInstance().submitDelay(new Runnable() {
            @Override
            public void run() {
                boolean written = false;
                try {
                    // If the file neither exists nor can be created, nothing is written and the
                    // attempt counts as a failure.
                    boolean createFile = uuidFile.exists() || uuidFile.createNewFile();
                    Properties prop = new Properties();
                    prop.setProperty(UUID_PROP, uuidValue);
                    if (createFile) {
                        FileWriter writer = new FileWriter(uuidFile);
                        try {
                            prop.store(writer, null);
                        } finally {
                            writer.close();
                        }
                        written = true;
                    }
                } catch (Throwable ignored) {
                }

                // retry later until the write succeeds or the attempt limit is reached
                sWriteUUIDCount++;
                // The counter rises on every run, so the tenth run makes it 10 and ends the chain:
                // at most ten attempts, three seconds apart.
                if (!written && sWriteUUIDCount < MAX_WRITE_COUNT) {
                    writeUUIDToFile(uuidFile, uuidValue);
                }
            }
        }, 3000);
    }

    /**
     * Returns false when ContextManager holds no context, as well as when the permission is
     * denied.
     */
    public static boolean checkWriteFilePermission() {
        Context context = ContextManager.getContext();
        return context != null && context.checkPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    public static String getWriteFilePermission() {
        return checkWriteFilePermission() ? "1" : "0";
    }
}
