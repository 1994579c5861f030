/*
 * Supplies the host's feed ad implementation through a single getter.
 */
package com.bytedance.android.dy.sdk.api.feed.ad;

public interface IHostFeedInsertAdProvider {
    IHostFeedInsertAd getHostFeedDrawAd();
}
