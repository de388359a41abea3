package com.bytedance.ies.xelement.viewpager

import android.content.Context
import android.widget.LinearLayout
import com.google.android.material.tabs.TabLayout

/**
 * A view whose tab layout can move into the fold view's app bar: the fold view takes [mTabLayout]
 * out with [detachTabLayout], and hears of a new one through [tabLayoutUpdateListener].
 */
open class FoldableTabView(context: Context) : LinearLayout(context) {

    interface TabLayoutUpdateListener {
        fun onTabLayoutUpdated(mTabLayout: TabLayout, isEnableTabDrag: Boolean)
    }

    var mTabLayout: TabLayout? = null
        private set

    var tabLayoutUpdateListener: TabLayoutUpdateListener? = null

    init {
        orientation = VERTICAL
    }

    fun setTabLayout(tabLayout: TabLayout, isEnableTabDrag: Boolean) {
        mTabLayout?.let { removeView(it) }
        mTabLayout = tabLayout
        addView(tabLayout, 0)
        tabLayoutUpdateListener?.onTabLayoutUpdated(tabLayout, isEnableTabDrag)
    }

    fun detachTabLayout(tabLayout: TabLayout) {
        removeView(tabLayout)
    }
}
