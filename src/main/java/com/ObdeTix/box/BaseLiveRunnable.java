package com.ObdeTix.box;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * What the live engine shares with its caller: the paused flag, and the error listener. Errors
 * are sent from the render thread and delivered on the main thread, where the app shows its
 * dialogs.
 */
public abstract class BaseLiveRunnable {
    protected final AtomicBoolean activityPaused = new AtomicBoolean(false);
    private volatile OnObdeTixErrorListener errorListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract void release();

    public void setOnObdeTixErrorListener(OnObdeTixErrorListener listener) {
        errorListener = listener;
    }

    protected void sendError(final int what) {
        LSOLog.e("live runnable error " + what);
        mainHandler.post(() -> {
            OnObdeTixErrorListener l = errorListener;
            if (l != null) l.onObdeTixError(what);
        });
    }

    /** Nothing in the app listens for the preview progress. */
    protected void sendProgress(final long ptsUs) {
    }
}
