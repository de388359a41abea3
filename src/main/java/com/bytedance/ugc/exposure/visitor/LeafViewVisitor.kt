/*
 * Visitor that claims a view, returning true, only when it implements MapInfo.ExposureTarget; it
 * records nothing in mapInfo and ignores the coordinates and the visitor argument.
 */
package com.bytedance.ugc.exposure.visitor

import android.view.View
import com.bytedance.ugc.exposure.MapInfo
import com.bytedance.ugc.exposure.base.ViewVisitor

object LeafViewVisitor : ViewVisitor() {
    override fun accept(
        mapInfo: MapInfo,
        view: View,
        viewLeft: Int,
        viewTop: Int,
        rectLeft: Int,
        rectTop: Int,
        rectRight: Int,
        rectBottom: Int,
        visitor: ViewVisitor?
    ): Boolean {
        if (view is MapInfo.ExposureTarget) {
            return true
        }
        return false
    }
}
