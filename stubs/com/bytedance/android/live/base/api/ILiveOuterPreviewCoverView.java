// Stand-in for the Douyin live plugin's preview cover view interface (the plugin is not in the tree).
package com.bytedance.android.live.base.api;

import android.view.View;

public interface ILiveOuterPreviewCoverView {
    View getView();

    void stream(String uri);

    void onShow();

    void release();
}
