package com.ObdeTix.box;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * The render thread's handler (made on that thread, after Looper.prepare): 101 quits the loop,
 * 102 draws one frame (not while the activity is paused), 103 runs the queued tasks.
 */
public class LiveHandler extends Handler {
    static final int MSG_QUIT = 101;
    static final int MSG_DRAW = 102;
    static final int MSG_DRAIN = 103;

    private final ZSLiveRunnable runnable;
    private final BaseLiveRunnable owner;

    public LiveHandler(ZSLiveRunnable runnable, BaseLiveRunnable owner) {
        super(Looper.myLooper());
        this.runnable = runnable;
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_QUIT:
                ZSLiveRunnable.quitLooper();
                break;
            case MSG_DRAW:
                if (runnable.running.get() && !owner.activityPaused.get()) ZSLiveRunnable.drawOneFrame(runnable);
                break;
            case MSG_DRAIN:
                if (runnable.running.get()) runnable.drainQueues();
                break;
            default:
                break;
        }
    }

    /** Asks for one frame; requests made while one is waiting are merged. */
    public void requestDraw() {
        if (!hasMessages(MSG_DRAW)) sendEmptyMessage(MSG_DRAW);
    }

    public void wakeUp() {
        if (!hasMessages(MSG_DRAIN)) sendEmptyMessage(MSG_DRAIN);
    }
}
