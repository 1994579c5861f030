/*
 * Shares one pair of background executors across the process: a general task pool and a
 * single-thread scheduler for delayed work. Both create their threads at Java priority 2 through
 * one factory.
 */
package com.aliyun.android.libqueen.helper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorHelper {

    private ExecutorService mExecuteService;
    private ScheduledExecutorService mScheduledExecutorService;

    /**
     * Nested holder: the instance is built on the first getInstance call, and class initialization
     * makes that creation happen once even across threads.
     */
    private static class LAZY_HOLDER {
        static ExecutorHelper sInstance = new ExecutorHelper();
    }

    public static ExecutorHelper getInstance() {
        return LAZY_HOLDER.sInstance;
    }

    private ExecutorHelper() {
        ThreadFactory threadFactory = new ThreadFactory(){
            @Override
            public Thread newThread(Runnable runnable) {
                Thread t = new Thread(runnable);
                // low Java thread priority for worker threads
                if (t.getPriority() != 2) {
                    t.setPriority(2);
                }
                return t;
            }
        };

        // A ThreadPoolExecutor only grows past its core size when the queue refuses a task; this
        // LinkedBlockingQueue is unbounded, so tasks run one at a time in submission order on a
        // single thread.
        mExecuteService = new ThreadPoolExecutor(1, 8,
                60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), threadFactory);

        mScheduledExecutorService = new ScheduledThreadPoolExecutor(1, threadFactory);
    }

    public void submit(Runnable runnable) {
        mExecuteService.submit(runnable);
    }

    public void submitDelay(Runnable runnable, long delay) {
        mScheduledExecutorService.schedule(runnable, delay, TimeUnit.MILLISECONDS);
    }

    /**
     * Only the general pool is shut down; the scheduler keeps running delayed tasks such as the
     * UUID write retries.
     */
    public void destroy() {
        mExecuteService.shutdown();
    }
}
