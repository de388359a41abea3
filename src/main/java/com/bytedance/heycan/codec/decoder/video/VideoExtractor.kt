package com.bytedance.heycan.codec.decoder.video

import android.graphics.Bitmap

/**
 * Defines the contract for sampling a number of bitmaps over a time range, delivered as (time,
 * bitmap) pairs, with cancel to stop.
 */
interface VideoExtractor {
    fun extractFrames(range: IntRange, count: Int,
                      onExtracted: (pair: Pair<Int, Bitmap>) -> Unit,
                      onFinished: (() -> Unit)?)

    fun cancel()
}
