/*
 * Card callbacks for pull, indexed item click, close and data error.
 */
package com.bytedance.android.dy.sdk.api.card;

public interface IVideoHozScrollCard {
    boolean onPullToFeed();
    boolean onItemClick(int index);
    void onCloseClick();
    void onCardDataError();
}
