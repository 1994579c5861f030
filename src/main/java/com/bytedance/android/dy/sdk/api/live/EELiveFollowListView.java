/*
 * View listing followed live rooms, with refresh and room-count updates.
 */
package com.bytedance.android.dy.sdk.api.live;

import android.view.View;

public interface EELiveFollowListView {
    View getView();

    void setRoomCountListener(Callback<Integer> listener);

    void refresh();
}
