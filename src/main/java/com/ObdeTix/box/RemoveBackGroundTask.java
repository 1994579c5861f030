package com.ObdeTix.box;

/** Releases and clears the background stack (GL thread). */
class RemoveBackGroundTask implements Runnable {
    private final ZSLiveRunnable runnable;

    RemoveBackGroundTask(ZSLiveRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        runnable.backGroundManager.release();
        runnable.backGroundLayer = null;
    }
}
