/*
 * Supplies the native view for a Lynx UI group: createView hands off to the protected
 * createHeaderView, which builds a new a_2 from the given context.
 */
package com.bytedance.ies.xelement

import android.content.Context
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.UIGroup
import com.zenlafen.tasm.behavior.ui.view.a_2

class LynxRefreshHeader(context: LynxContext) : UIGroup<a_2>(context) {
    override fun createView(context: Context?): a_2 {
        return createHeaderView(context);
    }

    protected fun createHeaderView(context: Context?): a_2 {
        return a_2(context);
    }
}
