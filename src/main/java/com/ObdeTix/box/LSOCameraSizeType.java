/*
 * Two camera size choices, 720p and 1080p, with no value attached.
 */
package com.ObdeTix.box;

public enum LSOCameraSizeType {
    TYPE_720P, TYPE_1080P
}
