/*
 * Abstract relative-layout contract that LynxVideoDocker drives. It has one setter per Lynx prop,
 * applyProps after each prop batch, and the fullscreen, play, seek and pause commands decoded from
 * the control prop.
 */
package com.lm.components.lynx.view.videodocker

import android.content.Context
import android.util.AttributeSet
import android.widget.RelativeLayout

abstract class VideoDockerView(context: Context, attrs: AttributeSet?, defStyle: Int) : RelativeLayout(context, attrs, defStyle) {

    abstract fun setSrc(videoUrl: String)

    abstract fun setMuted(muted: Boolean)

    abstract fun setTemplateItem(template_item: String)

    abstract fun setExtra(extra: String)

    abstract fun setShowCutEntrance(show_cut_entrance: Boolean)

    abstract fun setFocus(focus: Boolean)

    abstract fun setInitTime(inittime: Int)

    abstract fun setAutoPlay(autoplay: Boolean)

    abstract fun setLoop(repeat: Boolean)

    abstract fun setPoster(poster: String)

    abstract fun setAutoLifecycle(autolifecycle: Boolean)

    abstract fun setRate(rate: Int)

    abstract fun setObjectFit(objectfit: String)

    abstract fun setSinglePlayer(single: Boolean)

    abstract fun setDeviceChangeAware(aware: Boolean)

    abstract fun setPreload(preload: Boolean)

    abstract fun setVolume(volume: Float)

    /**
     * Called once after the prop setters of an update, so an implementation can store values in
     * the setters and act on them together here.
     */
    abstract  fun applyProps()

    abstract  fun requestFullscreen()

    abstract  fun exitFullscreen()

    /**
     * LynxVideoDocker calls this without a callback, which leaves initCallback null.
     */
    abstract fun playReal(initCallback: (() -> Unit)? = null)

    abstract fun seek(position: Int, play: Boolean)
    abstract fun pause()
}
