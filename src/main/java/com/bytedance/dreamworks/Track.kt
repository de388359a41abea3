/*
 * Wraps a native track created from the handle of its first clip, and keeps the Kotlin list of
 * clips it holds. attach, detach and release pass the matching lifecycle call to every clip in
 * list order, and release also empties the list.
 */
package com.bytedance.dreamworks

import com.bytedance.dreamworks.element.ClipLifecycle
import com.bytedance.dreamworks.element.VisibleClip

/**
 * 一个Track维护了一组Clip
 */
class Track(clip: ClipLifecycle) {

    companion object {
        /**
         * 创建Track
         */
        @JvmStatic
        external fun nativeCreateTrack(clipHandle: Long): Long

        /**
         * 创建Track
         */
        @JvmStatic
        fun createTrack(clipHandle: Long): Long {
            return nativeCreateTrack(clipHandle)
        }
    }


    /**
     * JNI层的TrackPtr
     */
    val handle: Long = createTrack(clip.nativeHandle)

    /**
     * 维护的片段
     */
    val clips = ArrayList<ClipLifecycle>()

    init {
        // Runs after handle is set, so the first clip is both given to the native track and listed
        // here.
        addClip(clip)
    }

    /**
     * 添加Clip
     */
    fun addClip(clipLifecycle: ClipLifecycle) {
        // Only visible clips get a back-reference to their track.
        if (clipLifecycle is VisibleClip) {
            clipLifecycle.track = this
        }
        clips.add(clipLifecycle)
    }

    /**
     * 释放所有Clip
     */
    fun release() {
        clips.forEach {
            it.release()
        }
        // Cleared after the loop, so each clip is released once and the track can then hold no
        // clips.
        clips.clear()
    }

    /**
     * attach all clips.
     */
    fun attach() {
        clips.forEach {
            it.onAttach()
        }
    }

    /**
     * detach all clips.
     */
    fun detach() {
        clips.forEach {
            it.onDetach()
        }
    }
}
