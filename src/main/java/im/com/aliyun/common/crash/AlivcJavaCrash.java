/*
 * Writes one error-level log entry tagged AlivcJavaCrash: the process id, the thread id and name,
 * then the stack.
 */
package im.com.aliyun.common.crash;

import android.util.Log;

/**
 * 崩溃上报：CrashHandler 在未捕获异常时交来崩溃线程与堆栈，这里写入日志
 */
public class AlivcJavaCrash {
    public static void nativeOnCrashCallback(int pid, long tid, String threadName, String stack) {
        Log.e("AlivcJavaCrash", "crash in process " + pid + ", thread " + tid + " (" + threadName + ")\n" + stack);
    }
}
