package com.bytedance.ies.xelement

import android.content.Context
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.UIGroup

/**
 * The x-bounce-view element: a group at the end of a scroll that bounces back.
 */
class LynxBounceView(context: LynxContext?) : UIGroup<com.zenlafen.tasm.behavior.ui.view.a_2>(context) {
    override fun createView(context: Context?): com.zenlafen.tasm.behavior.ui.view.a_2 = com.zenlafen.tasm.behavior.ui.view.a_2(context)
}
