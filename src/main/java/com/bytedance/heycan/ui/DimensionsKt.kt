/*
 * Converts between dp and pixels using the system display density.
 */
package com.bytedance.heycan.ui

import android.content.res.Resources

private fun density(): Float = Resources.getSystem().displayMetrics.density

private fun dpToPxInt(dp: Float): Int {
    // Adding 0.5 rounds to the nearest pixel, so at density 2.75, 10dp gives 27.5 + 0.5 = 28.
    return (density() * dp + 0.5F).toInt()
}

fun Int.dpToPx(): Int = dpToPxInt(this.toFloat())

/**
 * The result is still rounded to whole pixels.
 */
fun Float.dpToPx(): Float = dpToPxInt(this).toFloat()

fun Double.dpToPx(): Int = dpToPxInt(this.toFloat())

fun Int.pxToDp(): Float = this.toFloat() / density()

fun Int.dp(): Int = dpToPx()

fun Float.dp(): Float = dpToPx()

val Int.dp: Int get() = dpToPx()

val Float.dp: Float get() = dpToPx()
