/*
 * Plays one audio file with a MediaPlayer for an editor page and reports preparation, play state,
 * length and progress through LiveData. prepare() must run first; its listener marks the player
 * prepared and flags clips over 60 s. play() starts the player and starts a main-thread polling
 * loop in progressHandler. The loop publishes progress relative to startOffset and stops at
 * stopPosition or on a stall, rewinding to startOffset. pause() and release() both cancel pending
 * polls.
 */
package com.bytedance.heycan.publish.editor

import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.lifecycle.MutableLiveData
import com.bytedance.heycan.publish.data.Audio
import com.bytedance.heycan.publish.log.AppLogger
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.math.ceil

class AudioEditViewModel : MediaEditViewModel<Audio>() {

    /**
     * 播放进度轮询，到达结束位置或播放卡住时暂停并回到起始位置
     */
    val progressHandler = object : Handler(Looper.getMainLooper()) {
        // Each what=0 tick reschedules itself until a stop condition is hit or pause() or
        // release() removes the queued what=0 messages.
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                0 -> {
                    // Progress is relative to the trimmed start: startOffset 2000 and position
                    // 3500 publish 1500.
                    progressLiveData.value = player.currentPosition - startOffset
                    AppLogger.log("AudioPublishEditViewModel",
                            "currentTime - lastStartTime:" + abs(System.currentTimeMillis() - lastStartTime))
                    AppLogger.log("AudioPublishEditViewModel", "md.currentPosition: ${player.currentPosition}")
                    // Stall check: once at least 1000 ms have passed since the last play(), a
                    // position equal to the previous tick's means playback stopped advancing, so
                    // it rewinds.
                    if (abs(System.currentTimeMillis() - lastStartTime) >= 1000
                            && player.currentPosition == recordedPosition) {
                        pause()
                        seekTo(startOffset)
                        progressLiveData.value = 0
                    } else if (abs(player.currentPosition - stopPosition) <= 100) {
                        pause()
                        seekTo(startOffset)
                        progressLiveData.value = 0
                    } else {
                        val message = Message.obtain()
                        message.what = 0
                        sendMessageDelayed(message, 16)
                        // Saved for the next tick's stall comparison.
                        recordedPosition = player.currentPosition
                        AppLogger.log("AudioPublishEditViewModel", "recordPosition: $recordedPosition")
                    }
                }
                else -> {
                }
            }
        }
    }
    var startOffset: Int = 0
    var stopPosition: Int = 0
    /**
     * Wall-clock time of the last play() call, used to delay the stall check.
     */
    var lastStartTime: Long = 0
    var recordedPosition: Int = 0
    var player: MediaPlayer = MediaPlayer()
    /**
     * Atomic because the prepared callback sets it and prepare() reads it.
     */
    var prepared = AtomicBoolean(false)

    val preparedLiveData = MutableLiveData<Boolean>()
    val playingLiveData = MutableLiveData<Boolean>()
    val textLiveData = MutableLiveData<String>()
    val progressLiveData = MutableLiveData<Int>()
    val durationLiveData = MutableLiveData<Int>()
    val longAudioLiveData = MutableLiveData<Boolean>(false)

    fun prepare() {
        // Throws if no media is bound; once preparation has finished, a repeat call does nothing.
        val path = media?.path ?: throw IllegalArgumentException("media is null")
        if (prepared.get()) {
            return
        }
        player.setDataSource(path)
        player.prepareAsync()
        player.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(player: MediaPlayer?) {
                prepared.set(true)
                preparedLiveData.postValue(true)
                playingLiveData.postValue(false)
                // Clips over 60 000 ms are flagged as long audio; nothing here resets the flag.
                if (player?.duration!! > 60 * 1000) {
                    longAudioLiveData.postValue(true)
                }
            }
        })
    }

    fun play() {
        // Only a player that is not playing starts a new poll chain, so repeated play() calls do
        // not stack ticks.
        if (player.isPlaying.not()) {
            player.start()
            playingLiveData.postValue(true)
            val message = Message.obtain()
            message.what = 0
            progressHandler.sendMessage(message)
        }
        // Updated even when already playing, which restarts the 1000 ms stall grace window.
        lastStartTime = System.currentTimeMillis()
        AppLogger.log("AudioPublishEditViewModel", "lastStartTime: $lastStartTime")
    }

    fun pause() {
        if (player.isPlaying) {
            player.pause()
        }
        playingLiveData.postValue(false)
        progressHandler.removeMessages(0)
    }

    fun seekTo(position: Int) {
        player.seekTo(position)
    }

    fun release() {
        progressHandler.removeMessages(0)
        player.stop()
        player.release()
    }

    fun isPlaying(): Boolean {
        return player.isPlaying
    }

    /**
     * Rounds up to whole seconds: 61001 ms gives 62 s, shown as 01:02; null shows 00:00.
     */
    fun formatTime(ms: Int?): String {
        ms?.let {
            val second = ceil(it / 1000f).toInt()
            val restSecond = second % 60
            val minute = second / 60
            return String.format("%02d:%02d", minute, restSecond)
        }
        return "00:00"
    }

    companion object {

    }
}
