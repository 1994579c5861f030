package com.bytedance.android.dy.sdk.stub;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VideoAuthorizeActivityProxyTest {
    /** Without the video plugin the auth return has nowhere to go: the screen says so. */
    @Test
    public void authReturnWithoutThePluginShowsItsFailure() {
        Robolectric.buildActivity(VideoAuthorizeActivityProxy.class).setup();
        assertEquals("抖音授权失败-界面启动失败", ShadowToast.getTextOfLatestToast());
    }
}
