/*
 * ReleaseTask calls onSuccess once the layer is removed and released.
 */
package com.ObdeTix.box;

public interface OnReleaseCompletedListener {
    void onSuccess();

    void onError(String error);
}
