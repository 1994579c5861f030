/*
 * Supplies host-side hooks that let video features open a user's profile page, delegating to the
 * wrapper's init center.
 */
package com.bytedance.android.dy.sdk.internal.awemeopen;

import com.bytedance.android.dy.sdk.internal.live.ISmallVideoMethodInvoker;

import java.util.Map;

class AwemeOpenSdkWrapperMethodInvoker implements ISmallVideoMethodInvoker {

  final AwemeOpenSdkWrapper wrapper;

  AwemeOpenSdkWrapperMethodInvoker(AwemeOpenSdkWrapper wrapper) {
    this.wrapper = wrapper;
  }

  @Override
  public boolean isCanOpenHostProfilePage() {
    // Always reports true, whether or not the init center exists.
    return true;
  }

  @Override
  public void openUserProfilePage(String openId, Map<String, String> eventBundle) {
    // Without an init center, the request is silently dropped.
    if (wrapper.openEESdkInitCenter != null) {
      wrapper.openEESdkInitCenter.openUserProfilePage(openId, eventBundle);
    }
  }
}
