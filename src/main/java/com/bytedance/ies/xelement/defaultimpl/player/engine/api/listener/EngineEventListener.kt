/*
 * Declares the callbacks an engine reports through, and every one except onError passes the engine
 * instance, so one listener can serve several engines. The defaults object gives each callback an
 * empty body that implementers can forward to.
 */
package com.bytedance.ies.xelement.defaultimpl.player.engine.api.listener

interface EngineEventListener {
    fun onPlaybackStateChanged(
        engine: Engine,
        playbackState: PlaybackState
    )

    fun onPositionChanged(engine: Engine, position: Long)

    fun onDurationChanged(engine: Engine, duration: Long)

    fun onBufferProgress(engine: Engine, progress: Int)

    /**
     * This is the only callback without an engine argument, so a shared listener cannot tell which
     * engine failed.
     */
    fun onError(errorCode: ErrorCode)

    fun onLoadingStateChanged(engine: Engine, loadingState: LoadingState)

    fun onEngineStart(engine: Engine)

    fun onEngineReady(engine: Engine)

    fun onEngineStop(engine: Engine)

    fun onEngineRelease(engine: Engine)

    fun onSeekProgress(engine: Engine, progress: Int)

    /**
     * Every function here has an empty body and ignores its arguments, so forwarding to it makes a
     * callback a no-op; the listener parameter only mirrors the calling listener.
     */
    object EngineEventListenerDefaults {
        fun onSeekProgress(listener: EngineEventListener, engine: Engine, progress: Int) {}
        fun onEngineRelease(listener: EngineEventListener, engine: Engine) {}
        fun onEngineStop(listener: EngineEventListener, engine: Engine) {}
        fun onEngineReady(listener: EngineEventListener, engine: Engine) {}
        fun onEngineStart(listener: EngineEventListener, engine: Engine) {}
        fun onLoadingStateChanged(listener: EngineEventListener, engine: Engine, loadingState: LoadingState) {}
        fun onError(listener: EngineEventListener, errorCode: ErrorCode) {}
        fun onBufferProgress(listener: EngineEventListener, engine: Engine, progress: Int) {}
        fun onDurationChanged(listener: EngineEventListener, engine: Engine, duration: Long) {}
        fun onPositionChanged(listener: EngineEventListener, engine: Engine, position: Long) {}
        fun onPlaybackStateChanged(listener: EngineEventListener, engine: Engine, playbackState: PlaybackState) {}
    }
}
