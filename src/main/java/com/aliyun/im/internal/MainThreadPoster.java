/*
 * One static Handler, bound to the main Looper when the class loads, queues each runnable at the
 * end of the main thread's message queue.
 */
package com.aliyun.im.internal;

import android.os.Handler;
import android.os.Looper;

/**
 * 把回调切换到主线程执行（总是投递，不在当前调用内执行）
 */
public class MainThreadPoster {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }
}
