package com.bytedance.ies.xelement.viewpager

import android.content.Context
import androidx.viewpager.widget.ViewPager

/**
 * The pager of x-viewpager; with overflow visible (1) its pages may draw outside its bounds.
 */
class OverflowViewPager(context: Context) : ViewPager(context) {

    fun setOverflow(overflow: Int) {
        clipChildren = overflow == 0
        clipToPadding = overflow == 0
    }
}
