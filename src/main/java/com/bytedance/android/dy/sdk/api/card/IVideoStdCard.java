/*
 * Card callbacks for item click, close and data error, where item click returns a boolean.
 */
package com.bytedance.android.dy.sdk.api.card;

public interface IVideoStdCard {
    boolean onItemClick();
    void onCloseClick();
    void onCardDataError();

}
