/*
 * The four quarter-turn orientations in which a texture can be drawn.
 */
package com.ObdeTix.LanSongFilter;

public enum Rotation {
    NORMAL, ROTATION_90, ROTATION_180, ROTATION_270
}
