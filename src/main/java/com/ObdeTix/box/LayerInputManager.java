package com.ObdeTix.box;

/**
 * A layer's inputs: the current one and the one that replaces it. A new input takes over at the
 * next poll, on the GL thread, and the one it replaces is released there; until the new input has
 * a frame the old one keeps showing.
 */
public class LayerInputManager {
    private LayerInput current;
    private LayerInput pending;
    /** The frame the last poll gave, which a copy layer shows too. */
    volatile LayerFrameSource lastSource;

    public synchronized void addInput(LayerInput input) {
        if (pending != null && pending != input) pending.release();
        pending = input;
    }

    public synchronized LayerInput getCurrentInput() {
        return current;
    }

    public synchronized LayerFrameSource pollSource() {
        if (pending != null) {
            LayerFrameSource first = pending.poll();
            if (first != null) {
                if (current != null && current != pending) current.release();
                current = pending;
                pending = null;
                lastSource = first;
                return first;
            }
        }
        lastSource = current == null ? null : current.poll();
        return lastSource;
    }

    public synchronized void clear() {
        if (pending != null) pending.release();
        if (current != null) current.release();
        pending = null;
        current = null;
        lastSource = null;
    }
}
