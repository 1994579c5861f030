/*
 * Callback contract reporting whether a plugin initialized, with a failure message.
 */
package com.bytedance.android.dy.sdk.platform;

public interface PluginInitCallback {

    void onPluginInitSuccess();

    void onPluginInitFailed(String errMsg);
}
