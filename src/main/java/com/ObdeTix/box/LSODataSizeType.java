/*
 * Three data size choices: 720p, 1080p and full size, carrying no values.
 */
package com.ObdeTix.box;

public enum LSODataSizeType {
    TYPE_720P, TYPE_1080P, TYPE_FULL
}
