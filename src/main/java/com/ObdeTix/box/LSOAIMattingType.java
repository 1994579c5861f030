/*
 * Two constants choosing either no AI matting or AI matting.
 */
package com.ObdeTix.box;

public enum LSOAIMattingType {
    NONE, AI_MATTING
}
