/*
 * Exposes a single boolean switch reporting whether this ad config is enabled.
 */
package com.bytedance.android.dy.sdk.api.c2card.ad;

public interface C2CardAdConfig {
    boolean getEnable();
}
