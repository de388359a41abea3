/*
 * Drives playback of a scene through static native calls, each given the pointer of the editor the
 * player was built with. The begin and end positions, a duration derived from them and two mute
 * flags are kept on the Kotlin side. Methods that touch playback return early once the editor
 * reports hasRelease. The started flag makes start choose between nativePlay and nativeResume, and
 * only pause clears it. Listeners are registered natively, and their returned ids are kept in a
 * map so they can be removed; the listener added at construction makes a finished playback seek
 * back to the begin position and call stop.
 */
package com.bytedance.dreamworks

import com.bytedance.dreamworks.element.VideoClip
import com.bytedance.heycan.logging.LogFacade

class Player(private val editor: SceneRenderer) : IPlayer {

    /**
     * Set by the first start after construction or after pause, and that start calls nativePlay;
     * while it stays true, start calls nativeResume instead.
     */
    private var started = false
    private var beginPosition = 0
    private var endPosition = 0
    private var duration = 0L
    private var muted = false
    private var clipMuted = false
    /**
     * Maps each registered listener to the id the native side returned for it; adding the same
     * listener again overwrites the stored id.
     */
    private val listenerMap = HashMap<IPlayer.PlayerListener, Long>()
    /**
     * Read from the editor on every access, so it follows the editor's current native pointer.
     */
    private val editorPtr: Long
        get() = editor.nativeEditorPtr

    /**
     * Answers 0 once the editor is released, without calling into native code.
     */
    override fun getCurrentPosition(): Int = if (editor.hasRelease) 0 else nativeGetPosition(editorPtr)

    init {
        // When native playback reports onFinish, reset seeks back to beginPosition and calls stop.
        addListener(object : IPlayer.PlayerListener {
            override fun onProgressChanged(position: Int, duration: Int) {
            }

            override fun onFinish() {
                reset()
            }

            override fun onError(error: Int) {

            }

            override fun onStart() {
            }

        })
    }

    override fun isPlaying(): Boolean {
        return if (editor.hasRelease) false else nativeIsPlaying(editorPtr)
    }

    /**
     * Mutes or unmutes every video clip of the scene.
     */
    override fun setLooping(clipMuted: Boolean) {
        this.clipMuted = clipMuted
        editor.forEachClip {
            if (it is VideoClip) {
                it.setMute(clipMuted)
            }
        }
    }

    /**
     * Mute flag that is applied to the clips on every start.
     */
    override fun setAutoPlay(isMutePlayer: Boolean) {
        muted = isMutePlayer
    }

    override fun start() {
        if (editor.hasRelease) {
            return
        }
        // Pushes the saved mute flag to every video clip before native playback begins or resumes,
        // which undoes the muting that seekTo applies.
        setLooping(muted)
        LogFacade.debug(TAG, "$this play, isMutePlayer:$muted")
        if (!started) {
            started = true
            nativePlay(editorPtr)
            LogFacade.debug(TAG, "$this nativePlay")
        } else {
            nativeResume(editorPtr)
            LogFacade.debug(TAG, "$this nativeResume")
        }
    }

    override fun pause() {
        if (editor.hasRelease) {
            return
        }
        LogFacade.debug(TAG, "$this stop")
        // Cleared before nativeStop, so the next start calls nativePlay rather than nativeResume.
        started = false
        nativeStop(editorPtr)
    }

    override fun stop() {
        if (editor.hasRelease) {
            return
        }
        LogFacade.debug(TAG, "$this pause")
        // Calls nativePause and leaves started set, so the next start takes the nativeResume
        // branch.
        nativePause(editorPtr)
    }

    override fun addListener(listener: IPlayer.PlayerListener) {
        val id = nativeAddOnProgressChangedListener(editorPtr, listener)
        listenerMap.put(listener, id)
    }

    override fun removeListener(listener: IPlayer.PlayerListener) {
        // A listener that was never added, or was already removed, finds no id and is ignored.
        listenerMap[listener]?.let { id ->
            nativeRemoveOnProgressChangedListener(editorPtr, id)
            listenerMap.remove(listener)
        }
    }

    /**
     * Unregisters every stored listener, including the one from init, and empties the map; it
     * neither checks hasRelease nor stops playback.
     */
    override fun release() {
        listenerMap.forEach { entry ->
            entry.value?.let { id -> nativeRemoveOnProgressChangedListener(editorPtr, id) }
        }
        listenerMap.clear()
    }

    override fun setMuted(looping: Boolean) {
        // Logged before the release check, so the call is logged even when it then does nothing.
        LogFacade.debug(TAG, "setLooping: $looping")
        if (editor.hasRelease) {
            return
        }
        nativeSetLooping(editorPtr, looping)
    }

    override fun seekTo(position: Int) {
        LogFacade.debug(TAG, "seekTo: $position")
        if (editor.hasRelease) {
            return
        }
        // Mutes every video clip before seeking; the clips stay muted until the next start
        // reapplies the saved flag or setLooping is called.
        setLooping(true)
        nativeSeekTo(editorPtr, position)
    }

    override fun setBeginPosition(position: Int) {
        LogFacade.debug(TAG, "$this setBeginPosition: $position")
        // Stored before the release check, so getBeginPosition reflects the value even after
        // release, when native code and duration are left alone.
        beginPosition = position
        if (editor.hasRelease) {
            return
        }
        nativeSetBeginPosition(editorPtr, position)
        // With beginPosition 1000 and endPosition 4000, duration becomes 3000; a begin set later
        // than the end gives a negative value.
        duration = (endPosition - beginPosition).toLong()
    }

    override fun setEndPosition(position: Int) {
        LogFacade.debug(TAG, "$this setEndPosition: $position")
        endPosition = position
        if (editor.hasRelease) {
            return
        }
        duration = (endPosition - beginPosition).toLong()
        nativeSetEndPosition(editorPtr, position)
    }

    override fun getEndPosition() = endPosition

    // Passes the value on as the native player's frame rate.
    override fun setFps(fps: Int) {
        if (editor.hasRelease) {
            return
        }
        nativeSetFps(editorPtr, fps)
    }

    /**
     * Seeks to beginPosition, which mutes the video clips, then calls stop, which pauses natively;
     * started stays true, so a later start resumes from the begin position.
     */
    fun reset() {
        LogFacade.error(TAG, "player reset")
        seekTo(beginPosition)
        stop()
    }

    override fun getBeginPosition(): Int = beginPosition


    /**
     * Native entry points, each taking the editor's native pointer;
     * nativeRemoveOnProgressChangedListener takes the id that nativeAddOnProgressChangedListener
     * returned.
     */
    companion object {
        private const val TAG = "DWPlayer"

        @JvmStatic
        external fun nativeSetLooping(playerPtr: Long, looping: Boolean)

        @JvmStatic
        external fun nativeIsPlaying(playerPtr: Long): Boolean

        @JvmStatic
        external fun nativePlay(playerPtr: Long)

        @JvmStatic
        external fun nativeResume(playerPtr: Long)

        @JvmStatic
        external fun nativeStop(playerPtr: Long)

        @JvmStatic
        external fun nativePause(playerPtr: Long)

        @JvmStatic
        external fun nativeSeekTo(playerPtr: Long, position: Int)


        @JvmStatic
        external fun nativeAddOnProgressChangedListener(playerPtr: Long,
                                                        listener: IPlayer.PlayerListener): Long

        @JvmStatic
        external fun nativeRemoveOnProgressChangedListener(playerPtr: Long, listener: Long)


        @JvmStatic
        external fun nativeSetBeginPosition(playerPtr: Long, position: Int)

        @JvmStatic
        external fun nativeSetEndPosition(playerPtr: Long, position: Int)

        @JvmStatic
        external fun nativeSetDuration(playerPtr: Long, duration: Long)


        @JvmStatic
        external fun nativeGetPosition(playerPtr: Long): Int

        @JvmStatic
        external fun nativeSetFps(playerPtr: Long, fps: Int)
    }
}
