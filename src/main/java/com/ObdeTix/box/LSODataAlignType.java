/*
 * Two alignment choices, top and bottom, with no values or behaviour.
 */
package com.ObdeTix.box;

public enum LSODataAlignType {
    TOP, BOTTOM
}
