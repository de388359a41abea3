/*
 * UI group whose createView only delegates to createInnerView, which builds an a_2 from the given
 * Android context. The empty companion object adds no members.
 */
package com.lm.components.lynx.view.reveal

import android.content.Context
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.UIGroup
import com.zenlafen.tasm.behavior.ui.view.a_2

class LynxRevealInnerBottom(context: LynxContext) : UIGroup<a_2>(context) {
    override fun createView(context: Context): a_2 {
        return createInnerView(context)
    }

    protected fun createInnerView(context: Context): a_2 {
        return a_2(context)
    }

    companion object
}
