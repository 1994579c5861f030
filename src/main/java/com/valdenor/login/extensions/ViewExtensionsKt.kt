/*
 * Unit-conversion extensions that scale numbers by the system display metrics, plus typed wrappers
 * around the compat requireViewById lookups.
 */
package com.valdenor.login.extensions

import android.app.Activity
import android.content.res.Resources
import android.util.TypedValue
import android.view.View
import androidx.annotation.IdRes
import androidx.core.app.ActivityCompat
import androidx.core.view.ViewCompat

/**
 * All conversions read Resources.getSystem(), so they follow the device display rather than any
 * per-context configuration.
 */
val Float.px get(): Float = Resources.getSystem().displayMetrics.density * this
val Int.px get(): Int = (this * Resources.getSystem().displayMetrics.density).toInt()
val Float.sp get(): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, this, Resources.getSystem().displayMetrics)
val Int.sp get(): Int = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_SP, this.toFloat(), Resources.getSystem().displayMetrics
).toInt()
val Float.dp get(): Float = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP, this,
    Resources.getSystem().displayMetrics
)
/**
 * The Int variants truncate toward zero: at density 1.5, 3.dp is 4.5, returned as 4.
 */
val Int.dp get(): Int = TypedValue.applyDimension(
    TypedValue.COMPLEX_UNIT_DIP, this.toFloat(),
    Resources.getSystem().displayMetrics
).toInt()

/**
 * requireViewById throws if no view has the id; the cast lets callers choose the view type by
 * inference.
 */
@Suppress("UNCHECKED_CAST")
fun <V: View> View.requireViewByIdCompat(@IdRes id: Int): V = ViewCompat.requireViewById<V>(this, id) as V

@Suppress("UNCHECKED_CAST")
fun <V: View> Activity.requireViewByIdCompat(@IdRes id: Int): V = ActivityCompat.requireViewById<V>(this, id) as V
