/*
 * Adapts a horizontal live list view to the EELiveFollowListView interface, passing view access,
 * refresh and room-count listening on to the wrapped list. The wrapped list may be null, and each
 * method then does nothing or returns null instead of throwing.
 */
package com.bytedance.android.dy.sdk.internal.awemeopen;

import android.view.View;

import com.bytedance.android.dy.sdk.api.live.Callback;
import com.bytedance.android.dy.sdk.api.live.EELiveFollowListView;
import com.bytedance.android.live.base.api.IBaseHorizontalLiveListView;

class AwemeOpenSdkWrapperFollowListView implements EELiveFollowListView {

  final IBaseHorizontalLiveListView followListView;
  final AwemeOpenSdkWrapperLiveInjection liveInjection;

  AwemeOpenSdkWrapperFollowListView(AwemeOpenSdkWrapperLiveInjection liveInjection,
      IBaseHorizontalLiveListView followListView) {
    this.liveInjection = liveInjection;
    this.followListView = followListView;
  }

  @Override
  public View getView() {
    // self() supplies the Android view behind the list; null comes back when no list was created.
    return followListView != null ? followListView.self() : null;
  }

  @Override
  public void refresh() {
    if (this.followListView != null) {
      followListView.refresh();
    }
  }

  @Override
  public void setRoomCountListener(Callback<Integer> countListener) {
    if (countListener != null && followListView != null) {
      // The caller's callback is wrapped in AwemeOpenSdkWrapperRoomCountListener, which also
      // receives this adapter; a null callback is ignored rather than passed on.
      followListView.setRoomCountListener(
          new AwemeOpenSdkWrapperRoomCountListener(this, countListener));
    }
  }
}
