package com.bytedance.ies.xelement

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * The video view behind the x-video element, made by the provider in [LocalConfigHolder]: play (a),
 * pause (b), stop (c), release (d), seek, and the props the element sets.
 */
abstract class LynxVideoView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr) {

    abstract fun a()

    abstract fun b()

    abstract fun c()

    abstract fun d()

    abstract fun a(position: Int, accurate: Boolean)

    abstract fun a(callback: (() -> Unit)?)

    abstract fun setSrc(src: String)

    abstract fun setPoster(poster: String)

    abstract fun setLoop(loop: Boolean)

    abstract fun setMuted(muted: Boolean)

    abstract fun setAutoPlay(autoPlay: Boolean)

    abstract fun setAutoLifecycle(autoLifecycle: Boolean)

    abstract fun setPreload(preload: Boolean)

    abstract fun setObjectFit(objectFit: String)

    abstract fun setRate(rate: Int)

    abstract fun setVolume(volume: Float)

    abstract fun setInitTime(initTime: Int)

    abstract fun setSinglePlayer(singlePlayer: Boolean)

    abstract fun setDeviceChangeAware(deviceChangeAware: Boolean)

    abstract fun setStateChangeReporter(stateChangeReporter: ((String, Map<String, Any>, LynxVideoView) -> Unit)?)
}
