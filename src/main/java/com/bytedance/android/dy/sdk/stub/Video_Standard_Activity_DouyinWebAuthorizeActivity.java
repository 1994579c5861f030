/*
 * Proxy activity for the authorization page that routes to a fixed plugin package.
 */
package com.bytedance.android.dy.sdk.stub;

import com.bytedance.android.dy.sdk.platform.ZeusPlatformProxyActivity;

/**
 * 授权页面
 */
public class Video_Standard_Activity_DouyinWebAuthorizeActivity extends ZeusPlatformProxyActivity {
    @Override
    public String getPluginPkgName() {
        return "com.zaltatro.saas.video";
    }
}
