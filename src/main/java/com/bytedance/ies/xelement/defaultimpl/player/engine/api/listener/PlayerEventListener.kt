/*
 * Declares the player-level events a listener receives, from position and buffer updates to state,
 * model, seek and error changes, and supplies an empty default body for each one in a nested
 * object.
 */
package com.bytedance.ies.xelement.defaultimpl.player.engine.api.listener

interface PlayerEventListener {
    fun onPositionUpdate(position: Long)

    fun onLoadingStateChanged(loadingState: LoadingState)

    fun onError(errorCode: ErrorCode)

    /**
     * model is nullable, so listeners must handle a change to no model.
     */
    fun onModelChanged(model: PlayerModel?)

    fun onSeekStateChanged(seekState: SeekState)

    fun onPlaybackStateChanged(currentState: PlaybackState)

    fun onPlaybackReady()

    fun onBufferChanged(bufferedPosition: Long)

    fun onPlaybackCompleted()

    fun onPlaybackReleased()

    /**
     * Both PlayerController.PlayerControllerDefaults and BasePlayerController end up here for
     * player events, so those events do nothing unless the controller overrides them.
     */
    object PlayerEventListenerDefaults {
        fun onSeekStateChanged(listener: PlayerEventListener, seekState: SeekState) {}

        fun onModelChanged(listener: PlayerEventListener, model: PlayerModel?) {}

        fun onError(listener: PlayerEventListener, errorCode: ErrorCode) {}

        fun onPlaybackReleased(listener: PlayerEventListener) {}

        fun onPlaybackCompleted(listener: PlayerEventListener) {}

        fun onBufferChanged(listener: PlayerEventListener, bufferedPosition: Long) {}

        fun onPlaybackReady(listener: PlayerEventListener) {}

        fun onPlaybackStateChanged(listener: PlayerEventListener, currentState: PlaybackState) {}

        fun onLoadingStateChanged(listener: PlayerEventListener, loadingState: LoadingState) {}

        fun onPositionUpdate(listener: PlayerEventListener, position: Long) {}
    }
}
