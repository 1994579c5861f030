/*
 * Reports the result of a feed load: success, or failure with an integer code and a message.
 */
package com.bytedance.android.dy.sdk.api.feed;

public interface FeedLayoutLoadListener {
    void onLoadSuccess();
    void onLoadError(int code, String message);
}
