/*
 * Callback that passes a width and height when a texture updates.
 */
package com.ObdeTix.box;

public interface OnTextureAvailableListener {
    void onTextureUpdate(int width, int height);
}
