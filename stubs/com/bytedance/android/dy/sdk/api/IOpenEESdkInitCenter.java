// Stand-in for the Douyin video plugin's SDK entry interface (the plugin is not in the tree).
package com.bytedance.android.dy.sdk.api;

public interface IOpenEESdkInitCenter {
}
