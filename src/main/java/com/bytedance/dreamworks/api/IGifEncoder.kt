/*
 * Contract for a GIF writer that takes a target path, a frame rate, a scale limit and bitmaps.
 */
package com.bytedance.dreamworks.api

import android.graphics.Bitmap

interface IGifEncoder {
    fun prepare(filePath: String, frameRate: Int, minScale: Int)
    fun addImage(bitmap: Bitmap)
    fun flush()
}
