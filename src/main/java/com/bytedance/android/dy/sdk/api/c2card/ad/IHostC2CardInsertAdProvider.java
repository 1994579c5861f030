/*
 * Supplies the host's IHostC2CardInsertAd instance through a single getter.
 */
package com.bytedance.android.dy.sdk.api.c2card.ad;

public interface IHostC2CardInsertAdProvider {
    IHostC2CardInsertAd getHostC2CardAd();
}
