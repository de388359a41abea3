/*
 * Holds one frame bitmap with its size, start time and duration, the times defaulting to 0.
 */
package com.bytedance.heycan.editor.effect

import android.graphics.Bitmap

class GifFrame(val bitmap: Bitmap, val width: Int, val height: Int, val startTime: Long = 0L, val duration: Long = 0L)
