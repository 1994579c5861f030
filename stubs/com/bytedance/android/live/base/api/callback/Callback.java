// Stand-in for the Douyin live plugin's callback interface (the plugin is not in the tree).
package com.bytedance.android.live.base.api.callback;

public interface Callback<T> {
    void invoke(T value);
}
