package com.bytedance.ugc.exposure.visitor

import android.view.View
import com.bytedance.ugc.exposure.base.ViewHandler

internal object PlainViewHandler : ViewHandler<View>() {
    override fun asView(view: View): View? {
        // only views whose class is exactly View are handled here
        if (!view.javaClass.isAssignableFrom(View::class.java)){
            return null
        }
        return view
    }

    /**
     * A bare View always reports 0, whatever background or content it has.
     */
    override fun getState(view: View): Int {
        return 0
    }
}
