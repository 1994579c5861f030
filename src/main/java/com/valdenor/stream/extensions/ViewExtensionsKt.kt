package com.valdenor.stream.extensions

import android.app.Activity
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import androidx.annotation.IdRes
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat

val Float.px: Float
    get() = Resources.getSystem().displayMetrics.let { it.density * this }.toFloat()

val Int.px: Int
    get() = Resources.getSystem().displayMetrics.let { it.density * this }.toInt()

val Float.sp: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, this, Resources.getSystem().displayMetrics
    )

val Int.sp: Int
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, this.toFloat(), Resources.getSystem().displayMetrics
    ).toInt()

val Float.dp: Float
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, this, Resources.getSystem().displayMetrics
    )

val Int.dp: Int
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, this.toFloat(), Resources.getSystem().displayMetrics
    ).toInt()

/**
 * Finds a view that was identified by the id attribute from the XML that was processed in [android.app.Activity.onCreate].
 *
 * If no view is found for the given ID, or the view cannot be cast to the expected View
 * subtype, an [IllegalArgumentException] will be thrown.
 * @param id the ID to search for.
 * @return The view with the given id.
 * @see View.requireViewById
 * @throws IllegalArgumentException if no view is found or the view cannot be cast to `V`
 */
inline fun <reified V : View> View.requireViewByIdCompat(@IdRes id: Int): V =
    ViewCompat.requireViewById<View>(this, id) as V

/**
 * Finds a view that was identified by the id attribute from the XML that was processed in [android.app.Activity.onCreate].
 *
 * If no view is found for the given ID, or the view cannot be cast to the expected View
 * subtype, an [IllegalArgumentException] will be thrown.
 * @param id the ID to search for.
 * @return The view with the given id.
 * @see Activity.requireViewById
 * @throws IllegalArgumentException if no view is found or the view cannot be cast to `V`
 */
inline fun <reified V : View> Activity.requireViewByIdCompat(@IdRes id: Int): V =
    ActivityCompat.requireViewById<View>(this, id) as V

/**
 * dp 转 px
 */
fun getDp(dp: Int): Float = dp.toFloat().dp
