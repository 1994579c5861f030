/*
 * Switch result: the layer with a width and height, or a failure message such as a decode error.
 */
package com.ObdeTix.box;

public interface OnSwitchStatusListener {
    void onSuccess(ZSLayer layer, int width, int height);

    void onError(String error);
}
