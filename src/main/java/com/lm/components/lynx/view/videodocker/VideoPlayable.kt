/*
 * Minimal playback contract, implemented by CommonOpenLivePreviewView: a room setter plus play and
 * stop.
 */
package com.lm.components.lynx.view.videodocker

interface VideoPlayable {
    fun setRoom(room:String)
    fun play()
    fun stop()
}
