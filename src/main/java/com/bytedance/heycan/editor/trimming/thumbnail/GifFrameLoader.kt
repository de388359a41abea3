/*
 * Samples evenly spaced bitmaps from the GIF frame list set by setFrames and hands them to the
 * listener in one batch. setFrameCount stores the wanted number of thumbnails, which loadFrames
 * turns into a stride.
 */
package com.bytedance.heycan.editor.trimming.thumbnail

import android.graphics.Bitmap
import com.bytedance.heycan.editor.effect.GifFrame
import com.bytedance.heycan.editor.g.Logger2
import kotlin.math.roundToInt

class GifFrameLoader : FrameLoader {

    private var frames: List<GifFrame> = arrayListOf()
    private var frameStep: Int = 1
    override var listener: FrameListener? = null


    fun setFrames(frames: List<GifFrame>): FrameLoader = apply {
        this.frames = frames
    }

    override fun setFrameCount(frameCount: Int): FrameLoader = apply {
        this.frameStep = frameCount
    }

    override fun setRange(start: Long, end: Long): FrameLoader = apply {

    }

    override fun onFrameProgress(index: Int, count: Int, time: Long) {
        // Reuses the index as the wanted count and reloads straight away.
        setFrameCount(index).loadFrames()
    }

    override fun loadFrames(): FrameLoader {
        // With 30 frames and 10 wanted the stride is 3, giving indices 0, 3 … 27. With 25 frames,
        // 2.5 rounds to 3, giving 9 frames. With fewer frames than wanted, every frame is used.
        val realFrameStep = if (frames.size < frameStep) 1 else (frames.size.toFloat() / frameStep).roundToInt()
        val frameBitmaps = arrayListOf<Bitmap>()
        val startIndexes = arrayListOf<Int>()
        (frames.indices step realFrameStep).forEach {
            startIndexes.add(it)
            frameBitmaps.add(frames[it].bitmap)
        }
        Logger2.error("TrimmingView", "GifFrameLoader, start index :$startIndexes")
        listener?.onSampleSize(frameStep)
        // Start and end times are passed as 0.
        listener?.onFramesLoaded(frameBitmaps, 0, 0)
        return this
    }

    override fun release() {

    }
}
