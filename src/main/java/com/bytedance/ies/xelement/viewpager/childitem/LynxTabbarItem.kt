/*
 * Keeps a tab in a TabLayout in step with a tab bar item's select property. Other code supplies
 * the TabLayout through setTabLayout and assigns tab. setSelect stores the new value and tries to
 * select the tab at once. Because tab or tabLayout may still be missing, a pending flag lets the
 * listener given to registerPatchFinishListener try again. Deselecting only updates selected; no
 * tab is unselected here.
 */
package com.bytedance.ies.xelement.viewpager.childitem

import android.content.Context
import android.view.View
import com.bytedance.ies.xelement.viewpager.OverflowViewPager
import com.google.android.material.tabs.TabLayout
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.LynxProp
import com.zenlafen.tasm.behavior.l
import com.zenlafen.tasm.behavior.ui.UIGroup

class LynxTabbarItem(context: LynxContext?) :
    UIGroup<com.zenlafen.tasm.behavior.ui.view.a_2>(context) {
    var tab: TabLayout.Tab? = null
    var selected: Boolean = false
    var tabView: View? = null
    var pendingSelectUpdate: Boolean = false
    private var tabLayout: TabLayout? = null
    // The position of this item's tab in the tab bar, once the bar has handed it its tab.
    private val tabIndex: Int?
        get() = tab?.position

    override fun createView(context: Context?): com.zenlafen.tasm.behavior.ui.view.a_2 = createInnerView(context)
    protected fun createInnerView(context: Context?): com.zenlafen.tasm.behavior.ui.view.a_2 {
        // A listener is registered on each createInnerView call. It runs updateTabSelection only
        // when a select change is pending, and clears the flag first, so each change gets one
        // retry.
        mContext.registerPatchFinishListener(object : l {
            override fun a() {
                if (pendingSelectUpdate) {
                    pendingSelectUpdate = false
                    updateTabSelection()
                }
            }
        })
        return com.zenlafen.tasm.behavior.ui.view.a_2(context)
    }

    @LynxProp(name = "select")
    fun setSelect(select: Boolean) {
        if (selected == select) {
            return
        }
        // Set even when the selection works right away, so the listener repeats it after the
        // current patch, by which time tab or tabLayout may have been assigned.
        pendingSelectUpdate = true
        selected = select
        updateTabSelection()
    }
    
    fun updateTabSelection() {
        if (selected) {
            tabLayout?.let { cachedTabLayout ->
                tabIndex?.let { index ->
                    cachedTabLayout.getTabAt(index)?.select()
                    // Both the tab at that index and the directly assigned tab are selected, and
                    // either may be null.
                    this.tab?.select()
                }
            }
        }
    }

    override fun onPropsUpdated() {
        super.onPropsUpdated()
        // Passes this item's overflow setting on only when its view's parent is an
        // OverflowViewPager.
        if (mView.parent is OverflowViewPager) {
          (mView.parent as OverflowViewPager).setOverflow(overflow)
        }
    }

    fun setTabLayout(tabLayout: TabLayout) {
      this.tabLayout = tabLayout
    }

    companion object
}
