/*
 * Abstract frame-layout base for a play-box view that must implement every VideoPlayBoxControls
 * setter. Its lifecycle methods forward to VideoPlayBoxControlsDefaults, whose bodies are empty,
 * so each one does nothing until a subclass overrides it.
 */
package com.lm.components.lynx.view.videodocker

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner

abstract class CommonVideoPlayBoxView(
    context: Context,
    attrs: AttributeSet?,
    defStyle: Int
) : FrameLayout(
    context, attrs, defStyle
), VideoPlayBoxControls {

    var lifecycleOwner: LifecycleOwner? = null
    /**
     * Nullable, and nothing in this class reads it, so subclasses decide when events get reported.
     */
    var reporter: PlayerEventReporter? = null
    open fun onCreate() = VideoPlayBoxControls.VideoPlayBoxControlsDefaults.onCreate(this)

    open fun onStart() = VideoPlayBoxControls.VideoPlayBoxControlsDefaults.onStart(this)

    open fun setInitTime3(inittime: Int) = VideoPlayBoxControls.VideoPlayBoxControlsDefaults.setInitTime3(this, inittime)

    open fun onPause() = VideoPlayBoxControls.VideoPlayBoxControlsDefaults.onPause(this)
    open fun onStop() = VideoPlayBoxControls.VideoPlayBoxControlsDefaults.onStop(this)

    open fun onShow() {}
    open fun onHide() {}
    open fun onDetach() {}
}
