/*
 * Generic single-argument callback, used for the follow list's room count.
 */
package com.bytedance.android.dy.sdk.api.live;

public interface Callback<T> {
    void invoke(T t);
}
