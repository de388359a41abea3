package com.bytedance.ies.xelement.viewpager

import android.content.Context
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.UIGroup

/**
 * The x-tabbar element: the tabs that pick a page.
 */
class LynxTabBarView(context: LynxContext?) : UIGroup<com.google.android.material.tabs.TabLayout>(context) {
    override fun createView(context: Context?): com.google.android.material.tabs.TabLayout = com.google.android.material.tabs.TabLayout(context!!)
}
