/*
 * Contract for extracting frames over a range at a step, each reported as an index and a nullable
 * bitmap, then completion.
 */
package com.bytedance.heycan.editor.trimming.thumbnail

import android.graphics.Bitmap

interface FrameExtractor {
    fun setCompletionListener(listener: () -> Unit)

    fun extractFrames(
        range: IntRange,
        step: Int,
        onFrame: (Pair<Int, Bitmap?>) -> Unit,
        onComplete: () -> Unit
    )

    fun cancel()
}
