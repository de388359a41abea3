/*
 * Control surface for a play-box view. The setters are abstract, while play, pause, stop, replay
 * and seekTo default to doing nothing. VideoPlayBoxControlsDefaults holds empty lifecycle bodies
 * that take the view as a parameter, and CommonVideoPlayBoxView forwards its open lifecycle
 * methods to them.
 */
package com.lm.components.lynx.view.videodocker

interface VideoPlayBoxControls {
    fun setUrl(url: String?)
    fun setAutoPlay(autoplay: Boolean)
    fun setRepeat(autoplay: Boolean)
    fun setAutoLifecycle(autolifecycle: Boolean)
    fun setInitTime(inittime: Int)
    fun setSpeed(speed: Float)
    fun setPosterUrl(url: String?)
    fun disableLoading(disable: Boolean)
    fun setSpeedVisibility(visible: Boolean)
    fun setAccentColor(color: String?)
    fun setBorderRadius(radius: Float)
    fun setSeekBarVisibility(visible: Boolean)
    fun setFullScreenVisibility(visible: Boolean)
    fun setFullScreen(fullScreen: Boolean)
    fun setControlBarMode(mode: String?)

    fun setMainPlayIconVisibility(visible: Boolean)
    fun setBottomPlayIconVisibility(visible: Boolean)
    fun setMuted(muted: Boolean)

    fun setVideoModel(model:String?)

    fun play() {}

    fun pause() {}

    fun stop() {}

    fun replay() {}

    fun seekTo(time: Int) {}

    /**
     * Each body is empty and ignores its arguments, so forwarding to these functions has no
     * effect.
     */
    object VideoPlayBoxControlsDefaults {
        fun onCreate(self: VideoPlayBoxControls) {}
        fun onStart(self: VideoPlayBoxControls) {}
        fun setInitTime3(self: VideoPlayBoxControls,inittime: Int) {}
        fun onPause(self: VideoPlayBoxControls) {}
        fun onStop(self: VideoPlayBoxControls) {}
    }
}
