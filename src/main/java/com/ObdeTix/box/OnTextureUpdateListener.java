/*
 * Callback with one no-argument hook for a texture update.
 */
package com.ObdeTix.box;

public interface OnTextureUpdateListener {
    void onTextureUpdate();
}
