package com.bytedance.ies.xelement.viewpager

import android.content.Context
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.UIGroup

/**
 * The x-viewpager element: its children are pages swiped sideways.
 */
class LynxViewPager(context: LynxContext?) : UIGroup<OverflowViewPager>(context) {
    override fun createView(context: Context?): OverflowViewPager = OverflowViewPager(context!!)
}
