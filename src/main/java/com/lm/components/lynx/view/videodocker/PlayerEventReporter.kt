/*
 * Callbacks that a player uses to report playback state, position, settings, errors, named events
 * and visibility. CommonVideoPlayBoxView holds one as an optional reporter.
 */
package com.lm.components.lynx.view.videodocker

interface PlayerEventReporter {
    fun reportPlay()
    fun reportStop()
    fun reportPause()

    fun reportDuration(duration:Int)
    fun reportProgress(position:Int)
    fun reportSeek(position: Int)
    fun reportRate(rate: Int)
    fun reportMuted(muted: Boolean)
    fun reportError(code:Int?,reason:String?)

    fun reportEvent(event:String)

    fun reportVisibility(visible:Boolean)
}
