/*
 * Declares a UI group whose view is a com.zenlafen.tasm.behavior.ui.view.a_2. createView only
 * delegates to createInnerView, which builds a new one from the given context, and the companion
 * object declares nothing.
 */
package com.bytedance.ies.xelement.viewpager.childitem

import android.content.Context
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.UIGroup

class LynxFoldToolbar(context: LynxContext) :
    UIGroup<com.zenlafen.tasm.behavior.ui.view.a_2>(context) {

    override fun createView(context: Context?): com.zenlafen.tasm.behavior.ui.view.a_2 = createInnerView(context)

    protected fun createInnerView(context: Context?): com.zenlafen.tasm.behavior.ui.view.a_2 {
        return com.zenlafen.tasm.behavior.ui.view.a_2(context)
    }

    companion object
}
