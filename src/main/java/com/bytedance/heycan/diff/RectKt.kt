/*
 * Converts a rectangle to a SizeF of its width and height.
 */
package com.bytedance.heycan.diff

import android.graphics.RectF
import android.util.SizeF

fun RectF.toSize(): SizeF = SizeF(width(), height())

fun RectF.toSizeF(): SizeF = toSize()
