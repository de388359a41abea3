/*
 * Lists the playback states and which of them count as active playback.
 */
package com.bytedance.ies.xelement.defaultimpl.player.engine.api.listener

enum class PlaybackState {

    // 播放开始
    PLAYBACK_STATE_START,

    // 播放中
    PLAYBACK_STATE_PLAYING,

    // 播放暂停
    PLAYBACK_STATE_PAUSED,

    // 播放停止
    PLAYBACK_STATE_STOPPED,

    // 播放错误
    PLAYBACK_STATE_ERROR;

    /**
     * START counts as playing, so a just-started item reads as active; PAUSED, STOPPED and ERROR
     * return false.
     */
    fun isPlayingState(): Boolean {
        return when (this) {
            PLAYBACK_STATE_START -> true
            PLAYBACK_STATE_PLAYING -> true
            else -> false
        }
    }
}
