/*
 * Adapts a live preview cover to the SDK interface, falling back to casting the cover itself when
 * getView fails.
 */
package com.bytedance.android.dy.sdk.internal.awemeopen;

import android.view.View;

import com.bytedance.android.dy.sdk.api.live.EELivePreviewCoverView;
import com.bytedance.android.live.base.api.ILiveOuterPreviewCoverView;

// Exposes the live SDK's preview cover through the SDK-facing preview cover interface.
class LivePreviewCoverViewWrapper implements EELivePreviewCoverView {

    final ILiveOuterPreviewCoverView previewCoverView;

    LivePreviewCoverViewWrapper(ILiveOuterPreviewCoverView previewCoverView) {
        this.previewCoverView = previewCoverView;
    }

    @Override
    public View getView() {
        try {
            // If getView throws, the cover object is returned as a View; this itself throws
            // ClassCastException when the cover is not a View.
            return previewCoverView.getView();
        } catch (Throwable th) {
            th.printStackTrace();
            return (View) previewCoverView;
        }
    }

    @Override
    public void play(String uri) {
        // The stream is set before onShow is called.
        previewCoverView.stream(uri);
        previewCoverView.onShow();
    }

    @Override
    public void release() {
        previewCoverView.release();
    }
}
