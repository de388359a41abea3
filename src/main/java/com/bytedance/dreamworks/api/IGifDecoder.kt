/*
 * Contract for a GIF decoder whose frames carry a bitmap, an index and a delay, delivered through
 * the extract callback or through getAllFrames.
 */
package com.bytedance.dreamworks.api

import android.graphics.Bitmap

interface IGifDecoder {
    class Frame(val bitmap: Bitmap, val index: Int, val delay: Int)

    fun prepare()
    fun setOnExtractCallback(callback: ((Frame) -> Unit)?)
    @Throws(InterruptedException::class)
    fun decodeFrame(relativeTimeInMills: Int, relative: Boolean)
    fun getAllFrames(callback: (List<Frame>) -> Unit)
    fun release()
}
