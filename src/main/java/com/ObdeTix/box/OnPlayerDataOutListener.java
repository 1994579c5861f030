/*
 * Receives one output frame as bytes, with its format, size and rotation.
 */
package com.ObdeTix.box;

public interface OnPlayerDataOutListener {
    void onFrameOut(LSODataFormatType format, byte[] data, int width, int height, int rotation);
}
