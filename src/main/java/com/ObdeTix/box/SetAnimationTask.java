package com.ObdeTix.box;

import java.util.List;

/** Sets the animation the background plays on its way out at the next switch (GL thread). */
class SetAnimationTask implements Runnable {
    private final ZSLiveRunnable runnable;
    private final List<String> paths;
    private final long durationUs;

    SetAnimationTask(ZSLiveRunnable runnable, List<String> paths, long durationUs) {
        this.runnable = runnable;
        this.paths = paths;
        this.durationUs = durationUs;
    }

    @Override
    public void run() {
        runnable.backGroundAnimation = new AnimationConfig(paths, durationUs);
    }
}
