/*
 * Callback with a single no-argument onCreate hook and no result.
 */
package com.ObdeTix.box;

public interface OnCreateListener {
    void onCreate();
}
