/*
 * Reports a layer whose input is a Surface, or an error message.
 */
package com.ObdeTix.box;

public interface OnSwitchSurfaceListener {
    void onSurfaceLayerCreated(ZSLayer layer);

    void onSurfaceLayerError(String error);
}
