/*
 * Wraps a live preview view that has play and release calls.
 */
package com.bytedance.android.dy.sdk.api.live;

import android.view.View;

public interface EELivePreviewCoverView {
    View getView();
    void play(String source);

    void release();
}
