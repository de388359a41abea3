/*
 * Gives controllers a base class that forwards every player event and queue event to the matching
 * function in PlayerController.PlayerControllerDefaults, so a subclass overrides only the events
 * it handles. attach stores the supplied info in a public field, and detach leaves that field in
 * place.
 */
package com.bytedance.ies.xelement.defaultimpl.player.engine.api.controller

import com.bytedance.ies.xelement.defaultimpl.player.engine.api.queue.PlayItem
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.queue.PlayMode
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.queue.PlayQueue
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.listener.ErrorCode
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.listener.LoadingState
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.listener.PlaybackState
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.listener.PlayerModel
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.listener.SeekState

abstract class BasePlayerController: PlayerController {

    @JvmField
    var attachInfo: AttachInfo? = null

    /**
     * Each event override below hands itself and its argument to the matching
     * PlayerControllerDefaults function, which passes them on to the listener-level defaults; a
     * subclass that needs real behaviour must override the method rather than rely on these.
     */
    override fun onSeekStateChanged(seekState: SeekState) {
        PlayerController.PlayerControllerDefaults.onSeekStateChanged(this, seekState)
    }

    override fun onError(errorCode: ErrorCode) {
        PlayerController.PlayerControllerDefaults.onError(this, errorCode)
    }

    override fun onModelChanged(model: PlayerModel?) {
        PlayerController.PlayerControllerDefaults.onModelChanged(this, model)
    }

    override fun onItemChanged(item: PlayItem?) {
        PlayerController.PlayerControllerDefaults.onItemChanged(this, item)
    }

    override fun onQueueChanged(queue: PlayQueue?) {
        PlayerController.PlayerControllerDefaults.onQueueChanged(this, queue)
    }

    override fun onPlaybackStateChanged(currentState: PlaybackState) {
        PlayerController.PlayerControllerDefaults.onPlaybackStateChanged(this, currentState)
    }

    override fun onPlaybackReady() {
        PlayerController.PlayerControllerDefaults.onPlaybackReady(this)
    }

    override fun onBufferChanged(bufferedPosition: Long) {
        PlayerController.PlayerControllerDefaults.onBufferChanged(this, bufferedPosition)
    }

    override fun onPlaybackCompleted() {
        PlayerController.PlayerControllerDefaults.onPlaybackCompleted(this)
    }

    override fun onPlaybackReleased() {
        PlayerController.PlayerControllerDefaults.onPlaybackReleased(this)
    }

    override fun onModeChanged(playMode: PlayMode) {
        PlayerController.PlayerControllerDefaults.onModeChanged(this, playMode)
    }

    override fun onLoadingStateChanged(loadingState: LoadingState) {
        PlayerController.PlayerControllerDefaults.onLoadingStateChanged(this, loadingState)
    }

    override fun onPositionUpdate(position: Long) {
        PlayerController.PlayerControllerDefaults.onPositionUpdate(this, position)
    }

    /**
     * A second attach replaces the earlier info without any call to detach.
     */
    override fun attach(attachInfo: AttachInfo) {
        this.attachInfo = attachInfo
    }

    /**
     * Empty, so attachInfo keeps its last value after a detach.
     */
    override fun detach() {
    }
}
