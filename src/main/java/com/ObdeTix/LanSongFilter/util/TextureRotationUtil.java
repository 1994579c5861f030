/*
 * Returns a new texture-coordinate array for a quad turned by a quarter turn and optionally
 * mirrored, for a caller to feed to GL.
 */
package com.ObdeTix.LanSongFilter.util;

import com.ObdeTix.LanSongFilter.Rotation;

/** Texture coordinates of a quad (bottom-left, bottom-right, top-left, top-right), rotated and flipped. */
public class TextureRotationUtil {
    private static final float[] NORMAL = {0f, 1f, 1f, 1f, 0f, 0f, 1f, 0f};
    private static final float[] ROTATED_90 = {1f, 1f, 1f, 0f, 0f, 1f, 0f, 0f};
    private static final float[] ROTATED_180 = {1f, 0f, 0f, 0f, 1f, 1f, 0f, 1f};
    private static final float[] ROTATED_270 = {0f, 0f, 0f, 1f, 1f, 0f, 1f, 1f};

    public static float[] getRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords;
        switch (rotation) {
            // Cloned so the flips below never change the shared tables.
            case ROTATION_90: coords = ROTATED_90.clone(); break;
            case ROTATION_180: coords = ROTATED_180.clone(); break;
            case ROTATION_270: coords = ROTATED_270.clone(); break;
            default: coords = NORMAL.clone(); break;
        }
        // Flips act on pairs, x at even indices and y at odd ones, mirroring each as 1 - v; NORMAL
        // with flipVertical gives 0,0, 1,0, 0,1, 1,1.
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) coords[i] = 1f - coords[i];
            if (flipVertical) coords[i + 1] = 1f - coords[i + 1];
        }
        return coords;
    }
}
