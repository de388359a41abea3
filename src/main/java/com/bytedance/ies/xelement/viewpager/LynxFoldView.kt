package com.bytedance.ies.xelement.viewpager

import android.content.Context
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.UIGroup

/**
 * The x-foldview element: a header that folds away above the pages.
 */
class LynxFoldView(context: LynxContext?) : UIGroup<com.zenlafen.tasm.behavior.ui.view.a_2>(context) {
    override fun createView(context: Context?): com.zenlafen.tasm.behavior.ui.view.a_2 = com.zenlafen.tasm.behavior.ui.view.a_2(context)
}
