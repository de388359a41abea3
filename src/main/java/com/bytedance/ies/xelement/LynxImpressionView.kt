package com.bytedance.ies.xelement

import android.content.Context
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.UIGroup

/**
 * The x-impression-view element: a group whose children the page watches for being seen.
 */
class LynxImpressionView(context: LynxContext?) : UIGroup<com.zenlafen.tasm.behavior.ui.view.a_2>(context) {
    override fun createView(context: Context?): com.zenlafen.tasm.behavior.ui.view.a_2 = com.zenlafen.tasm.behavior.ui.view.a_2(context)
}
