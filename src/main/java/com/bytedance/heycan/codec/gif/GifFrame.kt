/*
 * Pairs a frame bitmap with its integer delay and timestamp values.
 */
package com.bytedance.heycan.codec.gif

import android.graphics.Bitmap

data class GifFrame(
    val image: Bitmap,
    val delay: Int,
    val timestamp: Int
)
