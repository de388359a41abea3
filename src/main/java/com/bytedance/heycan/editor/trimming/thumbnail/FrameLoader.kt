package com.bytedance.heycan.editor.trimming.thumbnail

/**
 * Setters return the loader so calls can be chained before loadFrames.
 */
interface FrameLoader {
    var listener: FrameListener?

    fun setFrameCount(frameCount: Int): FrameLoader
    fun setRange(start: Long, end: Long): FrameLoader

    fun onFrameProgress(index: Int, count: Int, time: Long)

    fun loadFrames(): FrameLoader

    /**
     * Chaining form of the listener setter that returns this loader.
     */
    fun withListener(listener: FrameListener) = apply {
        this.listener = listener
    }

    fun release()
}
