package com.ObdeTix.box;

public interface OnPreviewProgressListener {
    void onPreviewProgress(long ptsUs);
}
