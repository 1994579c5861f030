/*
 * Keeps at most one OrientationEventListener: init unregisters any previous one before creating
 * the next and enabling it where the sensor allows. Each listener remembers its own last snapped
 * angle, starting at -1, so its first known reading is always reported.
 */
package com.valdenor.meishe.util

import android.content.Context
import android.view.OrientationEventListener

/**
 * Follows the device's orientation and reports it, snapped to 0/90/180/270, when it changes.
 */
object ScreenOrientationHelper {

    fun interface ScreenOrientationChangeListener {
        fun onChange(curOrientation: Int)
    }

    private var mListener: OrientationEventListener? = null

    fun init(context: Context, listener: ScreenOrientationChangeListener) {
        unRegister()
        mListener = object : OrientationEventListener(context) {
            private var current = -1

            override fun onOrientationChanged(orientation: Int) {
                if (orientation == ORIENTATION_UNKNOWN) return
                // Rounds to the nearest quarter turn: 44 gives 0, 46 gives 90, and 350 gives 360,
                // which % 360 folds back to 0.
                val snapped = (orientation + 45) / 90 * 90 % 360
                if (snapped != current) {
                    current = snapped
                    listener.onChange(snapped)
                }
            }
        }.apply { if (canDetectOrientation()) enable() }
    }

    fun unRegister() {
        mListener?.disable()
        mListener = null
    }
}
