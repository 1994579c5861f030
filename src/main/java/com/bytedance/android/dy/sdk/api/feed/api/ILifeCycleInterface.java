/*
 * An empty interface that declares no methods.
 */
package com.bytedance.android.dy.sdk.api.feed.api;

public interface ILifeCycleInterface {
}
