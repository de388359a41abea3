package com.bytedance.ies.xelement.viewpager

import android.content.Context
import com.bytedance.ies.xelement.viewpager.childitem.LynxFoldHeader
import com.bytedance.ies.xelement.viewpager.childitem.LynxFoldToolbar
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxBaseUI
import com.zenlafen.tasm.behavior.ui.LynxUI
import com.zenlafen.tasm.behavior.ui.UIGroup

/**
 * The x-foldview element: its header folds away into the app bar, its toolbar stays pinned there,
 * and its other children scroll below.
 */
class LynxFoldView(context: LynxContext?) : UIGroup<FoldToolbarLayout>(context) {
    override fun createView(context: Context?): FoldToolbarLayout = FoldToolbarLayout(context!!)

    override fun insertChild(child: LynxBaseUI, index: Int) {
        mChildren.add(index, child)
        val childView = (child as? LynxUI<*>)?.view ?: return
        when (child) {
            is LynxFoldHeader -> view.addFoldView(childView)
            is LynxFoldToolbar -> view.addToolbarView(childView)
            else -> view.addUnFoldView(childView)
        }
    }
}
