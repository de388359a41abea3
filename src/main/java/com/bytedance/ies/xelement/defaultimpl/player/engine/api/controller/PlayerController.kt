/*
 * Defines the controller contract as a listener for both player events and queue events, plus an
 * attach and detach pair. A nested holder interface lets an object expose its controller. A
 * defaults object gives each event a forwarding body, routing player events to
 * PlayerEventListener.PlayerEventListenerDefaults and queue events to
 * PlaybackQueueListener.PlaybackQueueListenerDefaults, so implementers such as
 * BasePlayerController can delegate instead of writing every method.
 */
package com.bytedance.ies.xelement.defaultimpl.player.engine.api.controller

import com.bytedance.ies.xelement.defaultimpl.player.engine.api.queue.PlayItem
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.queue.PlayMode
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.queue.PlayQueue
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.queue.PlaybackQueueListener
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.listener.ErrorCode
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.listener.LoadingState
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.listener.PlaybackState
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.listener.PlayerEventListener
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.listener.PlayerModel
import com.bytedance.ies.xelement.defaultimpl.player.engine.api.listener.SeekState

interface PlayerController: PlayerEventListener, PlaybackQueueListener {
    /**
     * Receives the AttachInfo the controller works against; BasePlayerController keeps it in its
     * attachInfo field.
     */
    fun attach(attachInfo: AttachInfo)

    /**
     * BasePlayerController implements this with an empty body.
     */
    fun detach()

    /**
     * Lets any object expose a controller through a single read-only property.
     */
    interface ControllerHolder {
        val controller: PlayerController
    }

    /**
     * Each function takes the controller explicitly because an object cannot reach the caller's
     * this; the controller is passed on unchanged as the listener argument.
     */
    object PlayerControllerDefaults {
        fun onSeekStateChanged(controller: PlayerController, seekState: SeekState) {
            PlayerEventListener.PlayerEventListenerDefaults.onSeekStateChanged(controller, seekState)
        }

        fun onError(controller: PlayerController, errorCode: ErrorCode) {
            PlayerEventListener.PlayerEventListenerDefaults.onError(controller, errorCode)
        }

        fun onModelChanged(controller: PlayerController, model: PlayerModel?) {
            PlayerEventListener.PlayerEventListenerDefaults.onModelChanged(controller, model)
        }

        /**
         * Queue, item and mode events go to the queue listener defaults; the other events go to
         * the player event listener defaults, whose bodies are empty.
         */
        fun onQueueChanged(controller: PlayerController, queue: PlayQueue?) {
            PlaybackQueueListener.PlaybackQueueListenerDefaults.onQueueChanged(controller, queue)
        }

        fun onItemChanged(controller: PlayerController, item: PlayItem?) {
            PlaybackQueueListener.PlaybackQueueListenerDefaults.onItemChanged(controller, item)
        }

        fun onModeChanged(controller: PlayerController, playMode: PlayMode) {
            PlaybackQueueListener.PlaybackQueueListenerDefaults.onModeChanged(controller, playMode)
        }

        fun onPlaybackReleased(controller: PlayerController) {
            PlayerEventListener.PlayerEventListenerDefaults.onPlaybackReleased(controller)
        }

        fun onPlaybackCompleted(controller: PlayerController) {
            PlayerEventListener.PlayerEventListenerDefaults.onPlaybackCompleted(controller)
        }

        /**
         * bufferedPosition is forwarded as is, with no clamping or conversion.
         */
        fun onBufferChanged(controller: PlayerController, bufferedPosition: Long) {
            PlayerEventListener.PlayerEventListenerDefaults.onBufferChanged(controller, bufferedPosition)
        }

        fun onPlaybackReady(controller: PlayerController) {
            PlayerEventListener.PlayerEventListenerDefaults.onPlaybackReady(controller)
        }

        fun onPlaybackStateChanged(controller: PlayerController, currentState: PlaybackState) {
            PlayerEventListener.PlayerEventListenerDefaults.onPlaybackStateChanged(controller, currentState)
        }

        fun onLoadingStateChanged(controller: PlayerController, loadingState: LoadingState) {
            PlayerEventListener.PlayerEventListenerDefaults.onLoadingStateChanged(controller, loadingState)
        }

        fun onPositionUpdate(controller: PlayerController, position: Long) {
            PlayerEventListener.PlayerEventListenerDefaults.onPositionUpdate(controller, position)
        }
    }
}
