/*
 * Abstract frame-layout base for a live preview view. Subclasses must supply VideoPlayable's
 * setRoom, play and stop, and may override the empty onPrepare, onDetach and onRelease hooks.
 */
package com.lm.components.lynx.view.videodocker

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner

abstract class CommonOpenLivePreviewView(context: Context, attrs: AttributeSet?, defStyle: Int) :
    FrameLayout(context, attrs, defStyle), VideoPlayable {

    var lifecycleOwner: LifecycleOwner? = null
    /**
     * Optional event callback that takes a name and a parameter map. Nothing in this class calls
     * it.
     */
    var reporter: ((String, Map<String, Any>) -> Unit)? = null
    open fun onPrepare() {}
    open fun onDetach() {}
    open fun onRelease() {}
}
