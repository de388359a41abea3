/*
 * Declares a player contract that covers start, pause, stop, seek, looping, muting, fps, a begin
 * and end position window, and listener registration. PlayerListener is told about progress as
 * current and total, error codes, and start and finish events.
 */
package com.bytedance.dreamworks

interface IPlayer {

    fun addListener(listener: PlayerListener)

    fun removeListener(listener: PlayerListener)

    fun setAutoPlay(autoPlay: Boolean)

    fun setLooping(loop: Boolean)

    fun isPlaying(): Boolean

    fun getBeginPosition(): Int

    fun getEndPosition(): Int

    fun getCurrentPosition(): Int

    fun seekTo(ms: Int)

    fun setFps(fps: Int)

    fun setBeginPosition(position: Int)

    fun start()

    fun setMuted(mute: Boolean)

    fun setEndPosition(position: Int)

    fun pause()

    fun stop()

    fun release()

    interface PlayerListener {

        fun onProgressChanged(current: Int, total: Int)

        fun onError(error: Int)

        fun onFinish()

        fun onStart()
    }
}
