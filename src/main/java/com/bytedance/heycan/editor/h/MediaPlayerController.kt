/*
 * Wraps an Android MediaPlayer as an IPlayer that plays one segment from a begin position to an
 * end position, then pauses and seeks back to the begin. The constructor starts async preparation.
 * setBeginPosition seeks and sets seeking, and the seek-complete listener then starts playback and
 * posts seekRunnable on a main-thread Handler for the time left to the end. seekRunnable pauses,
 * clears seeking and seeks back to seekPosition.
 */
package com.bytedance.heycan.editor.h

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import com.bytedance.dreamworks.IPlayer

class MediaPlayerController(path: String) : IPlayer {
    private lateinit var mediaPlayer: MediaPlayer
    var seekPosition = 0
    private var duration = 0
    private var looping = false
    var prepared = false
    var seeking = false
    private val handler: Handler = Handler(Looper.getMainLooper())
    /**
     * seeking is cleared before seekTo, so the seek-complete callback that follows takes the else
     * branch and playback stays paused at the begin position.
     */
    private val seekRunnable: Runnable = Runnable {
        stop()
        seeking = false
        mediaPlayer.seekTo(seekPosition)
    }
    /**
     * When true, the next seek completion does not resume playback. That callback resets it to
     * false in either case.
     */
    var suppressResume = false

    init {
        mediaPlayer = MediaPlayer()
        mediaPlayer.setDataSource(path)
        mediaPlayer.prepareAsync()
        // duration stays 0 and start() does nothing until preparation completes.
        mediaPlayer.setOnPreparedListener {
            duration = mediaPlayer.duration
            prepared = true
        }

        mediaPlayer.setOnCompletionListener(NoOpCompletionListener)
        mediaPlayer.setOnSeekCompleteListener {
            prepared = true
            if (seeking && !suppressResume) {
                mediaPlayer.start()
                // Example: an end of 5000 ms and a current position of 2000 ms give a 3000 ms
                // delay before seekRunnable runs.
                handler.postDelayed(seekRunnable, (duration - mediaPlayer.currentPosition).toLong())
            } else {
                suppressResume = false
            }
        }
    }

    override fun getCurrentPosition(): Int {
        return mediaPlayer.currentPosition
    }

    override fun isPlaying(): Boolean {
        return mediaPlayer.isPlaying
    }

    override fun setLooping(isLooping: Boolean) {
        this.looping = isLooping
    }

    override fun start() {

        // An IllegalStateException from the player is printed and swallowed, so start() does not
        // throw it.
        try {
            if (prepared && !isPlaying()) {
                mediaPlayer.start()
                handler.postDelayed(seekRunnable, (duration - mediaPlayer.currentPosition).toLong())
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }



    }

    override fun stop() {
        mediaPlayer.pause()
        handler.removeCallbacks(seekRunnable)
    }

    override fun seekTo(p0: Int) {
    }

    /**
     * Stops and releases the MediaPlayer, so this instance's player cannot be used afterwards.
     */
    override fun pause() {
        mediaPlayer.stop()
        mediaPlayer.release()
        handler.removeCallbacks(seekRunnable)
    }

    override fun addListener(listener: IPlayer.PlayerListener) {
    }

    override fun removeListener(listener: IPlayer.PlayerListener) {
    }

    override fun setAutoPlay(p0: Boolean) {
    }

    override fun setMuted(p0: Boolean) {
    }

    override fun setFps(p0: Int) {
    }

    override fun setBeginPosition(beginPosition: Int) {
        seekPosition = beginPosition
        mediaPlayer.seekTo(beginPosition)
        seeking = true
        // prepared stays false until the seek completes, so start() cannot begin playback while
        // the seek is still running.
        prepared = false
    }

    override fun release() {
    }

    override fun setEndPosition(endPosition: Int) {
        // If this is called before preparation completes, the prepared listener overwrites the
        // value.
        duration = endPosition
    }

    override fun getBeginPosition(): Int {
        return seekPosition
    }

    override fun getEndPosition(): Int {
        return duration
    }

    /**
     * Example: a begin of 2000 and an end of 5000 give 3000.
     */
    fun getRemainingTime(): Long {
        return (duration - seekPosition).toLong()
    }
}
