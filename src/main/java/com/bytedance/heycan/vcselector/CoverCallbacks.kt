/*
 * Groups the listener interfaces for cover selection: scroll state and progress with a time and
 * offset, a captured cover with its position, and frames delivered per index with completion.
 */
package com.bytedance.heycan.vcselector

import android.graphics.Bitmap

interface CoverCallbacks {
    interface ProgressCallback {
        fun onScrollStateChanged(scrollState: Int)
        fun onUpdate(time: Long, offset: Float)
    }

    interface CaptureCallback {
        fun onCaptured(bitmap: Bitmap?, position: Int)
    }

    interface FrameCallback {
        fun onFrame(index: Int, bitmap: Bitmap?)
        fun onComplete()
        fun onImage(bitmap: Bitmap?)
    }
}
