/*
 * Abstract server manager that adds nothing to its framework base class.
 */
package com.bytedance.android.dy.sdk.platform;

import com.volcengine.zeus.servermanager.AbsServerManager;

public abstract class ZeusPlatformServerManager extends AbsServerManager {
}
