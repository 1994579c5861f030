/*
 * Error callback that receives only an integer code, with no message text.
 */
package com.ObdeTix.box;

public interface OnObdeTixErrorListener {
    void onObdeTixError(int what);
}
