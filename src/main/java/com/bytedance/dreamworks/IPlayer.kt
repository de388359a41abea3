package com.bytedance.dreamworks

interface IPlayer {

    fun addListener(listener: PlayerListener)

    fun removeListener(listener: PlayerListener)

    fun setAutoPlay(autoPlay: Boolean)

    fun setLooping(loop: Boolean)

    fun isPlaying(): Boolean

    fun getDuration(): Int

    fun getVideoHeight(): Int

    fun getCurrentPosition(): Int

    fun seekTo(ms: Int)

    fun setStartPosition(position: Int)

    fun setVolume(v: Int)

    fun start()

    fun setMuted(mute: Boolean)

    fun setSpeed(speed: Int)

    fun pause()

    fun stop()

    fun release()

    /**
     * Listeners are added with addListener. onProgressChanged gets the current value and the
     * total.
     */
    interface PlayerListener {

        fun onProgressChanged(current: Int, total: Int)

        fun onError(error: Int)

        fun onFinish()

        fun onStart()
    }
}
