/*
 * Lets a card hand out the Android View that renders it.
 */
package com.bytedance.android.dy.sdk.api.card;

import android.view.View;

public interface ICardView {
    View getView();
}
