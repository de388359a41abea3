package com.bytedance.ies.xelement

import android.content.Context
import android.view.View
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

/**
 * The x-audio element: it plays and shows nothing on screen, so its view stays gone.
 */
class LynxAudio(context: LynxContext?) : LynxUI<View>(context) {
    override fun createView(context: Context?): View = View(context).apply { visibility = View.GONE }
}
