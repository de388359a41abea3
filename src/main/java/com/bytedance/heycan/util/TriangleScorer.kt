/*
 * Serves as a callback that, for points i and j of points and point k of otherPoints, compares
 * distances to the line through points i and j and raises the shared maxRatio when a larger ratio
 * is found.
 */
package com.bytedance.heycan.util

import android.graphics.PointF
import kotlin.jvm.internal.Ref

// 按点到直线的距离比例更新 maxRatio
class TriangleScorer(
    private val points: List<PointF>,
    private val otherPoints: List<PointF>,
    private val useFirst: Ref.BooleanRef,
    private val pivot: PointF,
    private val maxRatio: Ref.FloatRef,
    private val visited: List<Boolean>
) : (Int, Int, Int) -> Unit {
    /**
     * maxRatio is read and written through its Ref, so the caller sees the largest value across
     * all invocations; it never decreases.
     */
    override fun invoke(i: Int, j: Int, k: Int) {
        val pi = points[i]
        val pj = points[j]
        val pk = otherPoints[k]
        val pointDistance = GeometryUtils.distanceToLine(pi, pj, pk)
        // With useFirst set, the ratio is (pivot distance − point distance) / pivot distance, so 4
        // and 1 give 0.75; otherwise visited k is skipped and the ratio is (point + pivot) /
        // pivot, so 1 and 4 give 1.25.
        if (useFirst.element) {
            val distanceToLine = GeometryUtils.distanceToLine(pi, pj, pivot)
            maxRatio.element = Math.max(maxRatio.element, (distanceToLine - pointDistance) / distanceToLine)
            return
        } else if (visited[k]) {
            return
        } else {
            val pivotDistance = GeometryUtils.distanceToLine(pi, pj, pivot)
            maxRatio.element = Math.max(maxRatio.element, (pointDistance + pivotDistance) / pivotDistance)
        }
    }
}
