/*
 * Receives a frame loader's results: the sample size, single indexed frames, and the full frame
 * list with times.
 */
package com.bytedance.heycan.editor.trimming.thumbnail

import android.graphics.Bitmap

interface FrameListener {

    fun onSampleSize(sampleSize: Int)

    fun onFrameReady(index: Int, bitmap: Bitmap?)

    fun onFramesLoaded(frames: List<Bitmap>, startTime: Long, endTime: Long)
}
