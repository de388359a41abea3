package com.lm.components.lynx.view.reveal

import android.content.Context
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.UIGroup

/**
 * The x-reveal-view element: holds the content and the four inner views it reveals at its edges.
 */
class LynxRevealView(context: LynxContext?) : UIGroup<com.zenlafen.tasm.behavior.ui.view.a_2>(context) {
    override fun createView(context: Context?): com.zenlafen.tasm.behavior.ui.view.a_2 = com.zenlafen.tasm.behavior.ui.view.a_2(context)
}
