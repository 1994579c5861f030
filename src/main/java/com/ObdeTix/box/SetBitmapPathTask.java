/*
 * Loads the picture when run. If that fails, it reports the path through onError and adds nothing.
 * Otherwise it hands the bitmap to SetBitmapTask.apply together with the file path.
 */
package com.ObdeTix.box;

import android.graphics.Bitmap;

/** Makes a picture file the background, decoded on the GL thread. */
class SetBitmapPathTask implements Runnable {
    private final ZSLiveRunnable runnable;
    private final BitmapFileSource source;
    private final OnAddLayerResultListener listener;

    SetBitmapPathTask(ZSLiveRunnable runnable, BitmapFileSource source, OnAddLayerResultListener listener) {
        this.runnable = runnable;
        this.source = source;
        this.listener = listener;
    }

    @Override
    public void run() {
        Bitmap bitmap = source.load();
        // A null result from load means the file could not be decoded.
        if (bitmap == null) {
            if (listener != null) listener.onError("setBackGroundBitmapPath error. can't decode " + source.path);
            return;
        }
        SetBitmapTask.apply(runnable, bitmap, source.path, listener);
    }
}
