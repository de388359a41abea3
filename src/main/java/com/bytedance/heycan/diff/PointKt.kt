/*
 * Euclidean distance between two points, so (0, 0) to (3, 4) is 5.
 */
package com.bytedance.heycan.diff

import android.graphics.PointF
import kotlin.math.sqrt

fun PointF.distanceOf(other: PointF): Float {
    val dx = x - other.x
    val dy = y - other.y
    return sqrt(dx * dx + dy * dy)
}

fun distanceTo(from: PointF, to: PointF): Float = from.distanceOf(to)
