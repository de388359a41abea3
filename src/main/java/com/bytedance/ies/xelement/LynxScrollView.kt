/*
 * Backs the scroll element with a platform ScrollView, which scrolls vertically and holds one
 * direct child.
 */
package com.bytedance.ies.xelement

import android.content.Context
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.UIGroup

/**
 * The x-scroll-view-origin element: its children scroll vertically.
 */
class LynxScrollView(context: LynxContext?) : UIGroup<android.widget.ScrollView>(context) {
    /**
     * One new ScrollView per call.
     */
    override fun createView(context: Context?): android.widget.ScrollView = android.widget.ScrollView(context)
}
