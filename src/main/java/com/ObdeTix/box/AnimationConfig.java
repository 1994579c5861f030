package com.ObdeTix.box;

import java.util.List;

/** The background switch animation: its picture paths and duration; working while it plays. */
public class AnimationConfig {
    public final List<String> paths;
    public final long durationUs;
    volatile boolean working;

    public AnimationConfig(List<String> paths, long durationUs) {
        this.paths = paths;
        this.durationUs = durationUs;
    }

    public boolean isWorking() {
        return working;
    }

    void setWorking(boolean working) {
        this.working = working;
    }
}
