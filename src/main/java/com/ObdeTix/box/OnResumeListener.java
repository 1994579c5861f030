/*
 * Callback with a single no-argument onResume hook and no result.
 */
package com.ObdeTix.box;

public interface OnResumeListener {
    void onResume();
}
