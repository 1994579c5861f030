package com.bytedance.android.dy.sdk.platform;

import com.volcengine.zeus.activity.GenerateProxyActivity;

/**
 * 插件代理Activity，需要返回对应插件名
 */
public abstract class ZeusPlatformProxyActivity extends GenerateProxyActivity {

}
