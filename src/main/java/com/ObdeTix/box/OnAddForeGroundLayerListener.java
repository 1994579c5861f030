/*
 * Reports an added foreground layer, or an error message instead.
 */
package com.ObdeTix.box;

public interface OnAddForeGroundLayerListener {
    void onSuccess(ZSLayer layer);

    void onError(String error);
}
