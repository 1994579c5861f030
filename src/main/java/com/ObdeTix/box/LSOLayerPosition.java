/*
 * Ten layer placements: none, four corners, four edges and centre.
 */
package com.ObdeTix.box;

public enum LSOLayerPosition {
    NONE, LEFT_TOP, LEFT_BOTTOM, RIGHT_TOP, RIGHT_BOTTOM, LEFT, TOP, RIGHT, BOTTOM, CENTER
}
