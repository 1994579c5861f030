/*
 * Appends timestamped, labelled lines to a per-day text file under the app's data directory. init
 * sets the directory and should run first; until then logPath is empty, so paths are rooted at
 * "/". The d, i, w and e level methods and exception all funnel into writeFile, which formats the
 * line, picks the current day's file and appends to it.
 */
package io.flutter.plugins.logger;

import android.content.Context;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
    private static String logPath = "";
    private static final String PREFIX = "video_player-";
    /**
     * The file name uses only the day, so each calendar day gets its own file.
     */
    private static final SimpleDateFormat dayFormat = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.CHINA);
    private static final SimpleDateFormat timeFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);

    public static void init(Context context) {
        String logDir = "/app_flutter/log";
        // getDataDir needs API level 24; this directory is not created here.
        logPath = context.getApplicationContext().getDataDir().getAbsolutePath() + logDir;
    }

    private static String getLogPath(){
        String time = dayFormat.format(new Date());
        String filename = PREFIX + time + ".txt";
        return logPath + "/" + filename;
    }

    public static void d(String msg){
        writeFile("debug",msg);
    }

    public static void i(String msg){
        writeFile("info",msg);
    }
    public static void w(String msg){
        writeFile("warn",msg);
    }

    public static void e(String msg){
        writeFile("error", msg);
    }

    /**
     * Only the stack frames are logged, one per line, at error level; the exception's message and
     * type are not included.
     */
    public static void exception(Exception e){
        StackTraceElement[] stackTrace = e.getStackTrace();
        StringBuilder ss = new StringBuilder();
        for (StackTraceElement element : stackTrace) {
            ss.append(element.toString()).append("\n");
        }
        e(ss.toString());
    }

    /**
     * synchronized serializes appends and also guards the shared SimpleDateFormat instances, which
     * are not thread-safe.
     */
    private static synchronized void writeFile(String label,String msg) {
        msg = timeFormat.format(new Date()) + " <" + label + "> " + msg + "\n";
        File file = new File(getLogPath());
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            RandomAccessFile randomFile = new RandomAccessFile(file, "rwd");
            // Seeking to the current length makes the write an append; "rwd" mode pushes content
            // to storage on each write.
            long fileLength = file.length();
            randomFile.seek(fileLength);
            // getBytes uses the platform default charset.
            randomFile.write(msg.getBytes());
            randomFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
