/*
 * Installs itself as the process-wide default uncaught-exception handler and keeps the handler it
 * replaced on a stack. When a thread dies, only the first crashing thread is processed. If
 * reporting applies, its stack trace text goes to AlivcJavaCrash.nativeOnCrashCallback. Then the
 * saved handler is invoked, or the process is killed when none is left. What counts is the enabled
 * state at the moment of the first crash.
 */
package im.com.aliyun.common.crash;

import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicLong;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Stack<Thread.UncaughtExceptionHandler> handlerStack = new Stack<>();
    /**
     * -1 before register, 1 after register, 0 after disable; copied into crashState when the first
     * crash arrives.
     */
    private volatile int enabledState = -1;
    private volatile int crashState = -1;
    private AtomicLong crashThreadId = new AtomicLong(0);

    /**
     * Prints the throwable's trace and then the trace of each cause in turn, so nested causes
     * follow the outer trace in one string.
     */
    private String stackTraceToString(Throwable e) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        do {
            e.printStackTrace(printWriter);
            e = e.getCause();
        } while (e != null);
        printWriter.close();
        return stringWriter.toString();
    }

    public void register() {
        if (crashThreadId.get() > 0) {
            return;
        }
        enabledState = 1;
        Thread.UncaughtExceptionHandler oldHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (oldHandler == this) {
            return;
        }

        Thread.setDefaultUncaughtExceptionHandler(this);
        handlerStack.push(oldHandler);
    }

    public void disable() {
        enabledState = 0;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        long threadId = thread.getId();
        // Only the first crashing thread is handled
        if (crashThreadId.compareAndSet(0, threadId)) {
            crashState = enabledState;
        } else if (crashThreadId.get() != threadId) {
            return;
        }
        // Example: after disable() with one saved handler, crashState is 0 and the stack size is
        // 1, so the callback still runs; with two saved handlers it is skipped.
        if (crashState > 0 || (crashState == 0 && handlerStack.size() <= 1)) {
            try {
                AlivcJavaCrash.nativeOnCrashCallback(Process.myPid(), thread.getId(), thread.getName(),
                        stackTraceToString(e));
            } catch (Throwable ee) {
                ee.printStackTrace();
            }
            // Resetting to -1 makes a repeated pass for the same thread skip the callback.
            crashState = -1;
        }

        if (!handlerStack.isEmpty()) {
            Thread.UncaughtExceptionHandler exceptionHandler = handlerStack.pop();
            if (exceptionHandler != null) {
                exceptionHandler.uncaughtException(thread, e);
            } else {
                Process.killProcess(Process.myPid());
            }
        } else {
            Process.killProcess(Process.myPid());
        }
    }
}
