/*
 * Reports the added LSOCamLayer; background tasks send decode failures to onError.
 */
package com.ObdeTix.box;

public interface OnAddLayerResultListener {
    void onSuccess(LSOCamLayer layer);

    void onError(String error);
}
