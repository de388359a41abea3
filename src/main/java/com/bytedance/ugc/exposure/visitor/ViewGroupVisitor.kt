/*
 * Records a non-excluded ViewGroup's clipped rect and background state in mapInfo, then visits
 * each child that overlaps the clip rect through VisitorRegistry, with the clip narrowed and
 * zero-size children skipped; excluded groups return true untouched, and non-groups return false.
 */
package com.bytedance.ugc.exposure.visitor

import android.view.View
import android.view.ViewGroup
import com.bytedance.ugc.exposure.MapInfo
import com.bytedance.ugc.exposure.VisitorRegistry
import com.bytedance.ugc.exposure.base.ViewVisitor

internal object ViewGroupVisitor : ViewVisitor() {
    override fun accept(mapInfo: MapInfo, view: View, viewLeft: Int, viewTop: Int, rectLeft: Int, rectTop: Int, rectRight: Int, rectBottom: Int, visitor: ViewVisitor?): Boolean {
        if (view is ViewGroup) {

            if (utils.isExcluded(view)) {
                return true
            } else {
                mapInfo.record(rectLeft, rectTop, rectRight, rectBottom, utils.drawableState(view.background))
            }

            val childCount = view.childCount

            var left: Int
            var top: Int
            var right: Int
            var bottom: Int

            var children: View?
            for (i in 0 until childCount) {
                children = view.getChildAt(i) ?: continue

                // Child bounds share the parent's space: the group origin plus the child offset,
                // minus the group's scroll, plus the translation truncated by toInt; e.g. viewLeft
                // 100, left 20, scrollX 5 and translationX 3.7 give 118.
                left = viewLeft + children.left - view.scrollX + children.translationX.toInt()
                top = viewTop + children.top - view.scrollY + children.translationY.toInt()
                right = viewLeft + children.right - view.scrollX + children.translationX.toInt()
                bottom = viewTop + children.bottom - view.scrollY + children.translationY.toInt()

                if (left >= rectRight || top >= rectBottom || right <= rectLeft || bottom <= rectTop || left >= right || top >= bottom) {
                    continue
                }

                // Passes the unclipped left/top as the child's origin and the intersection as its
                // clip; e.g. clip 0..200 and child 118..318 give 118..200.
                visitView(mapInfo, children, left, top, Math.max(rectLeft, left), Math.max(rectTop, top), Math.min(rectRight, right), Math.min(rectBottom, bottom), visitor)
            }
            return true
        }
        return false
    }

    fun visitView(mapInfo: MapInfo, view: View, viewLeft: Int, viewTop: Int, rectLeft: Int, rectTop: Int, rectRight: Int, rectBottom: Int, visitor: ViewVisitor?) {
        VisitorRegistry.visit(mapInfo, view, viewLeft, viewTop, rectLeft, rectTop, rectRight, rectBottom, visitor)
    }

}
