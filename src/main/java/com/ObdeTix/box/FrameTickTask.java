package com.ObdeTix.box;

import java.util.TimerTask;

/** The frame timer's tick: asks the render thread for a frame. */
class FrameTickTask extends TimerTask {
    private final ZSLiveRunnable runnable;

    FrameTickTask(ZSLiveRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        LiveHandler h = runnable.handler;
        if (h != null && runnable.running.get()) h.requestDraw();
    }
}
