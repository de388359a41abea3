package com.bytedance.ies.xelement

import android.content.Context
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.UIGroup

/**
 * The x-refresh-view element: holds the refresh header, the content and the footer.
 */
class LynxPullRefreshView(context: LynxContext?) : UIGroup<com.zenlafen.tasm.behavior.ui.view.a_2>(context) {
    override fun createView(context: Context?): com.zenlafen.tasm.behavior.ui.view.a_2 = com.zenlafen.tasm.behavior.ui.view.a_2(context)
}
