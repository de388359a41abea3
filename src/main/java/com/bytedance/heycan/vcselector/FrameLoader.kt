/*
 * Declares asynchronous frame extraction over an index range at a set time interval, with
 * per-frame callbacks, completion and cancellation.
 */
package com.bytedance.heycan.vcselector

import android.graphics.Bitmap

interface FrameLoader {

    fun extractFrames(
        range: IntRange,
        frameTimeInterval: Int,
        onFrame: (Pair<Int, Bitmap?>) -> Unit,
        onComplete: () -> Unit
    )

    fun setCompletionListener(listener: () -> Unit)

    fun cancel()
}
