package com.bytedance.ies.xelement

import android.content.Context
import com.zenlafen.tasm.behavior.LynxContext
import com.zenlafen.tasm.behavior.ui.LynxUI

/**
 * The x-video element, on the video view the host's provider in [LocalConfigHolder] makes.
 */
class LynxVideoManager(context: LynxContext?) : LynxUI<LynxVideoView>(context) {
    override fun createView(context: Context?): LynxVideoView =
        LocalConfigHolder.getInstance().getLocalConfig().viewProvider(context!!)
}
