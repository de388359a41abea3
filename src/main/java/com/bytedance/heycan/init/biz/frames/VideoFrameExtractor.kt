/*
 * Lets one object serve as both a FrameExtractor and a FrameLoader by passing frame extraction and
 * cancellation through to a single VideoExtractorWrapper, which is built from the path and output
 * size when the instance is constructed.
 */
package com.bytedance.heycan.init.biz.frames

import android.graphics.Bitmap
import android.util.Size
import com.bytedance.heycan.codec.decoder.video.VideoExtractorWrapper
import com.bytedance.heycan.editor.trimming.thumbnail.FrameExtractor
import com.bytedance.heycan.vcselector.FrameLoader

class VideoFrameExtractor(path: String, outputSize: Size) : FrameExtractor, FrameLoader {

    private val mExtractor = VideoExtractorWrapper(path, outputSize)

    override fun extractFrames(
        range: IntRange,
        frameCount: Int,
        onExtracted: (Pair<Int, Bitmap?>) -> Unit,
        onFinished: () -> Unit
    ) {
        // The range, count and both callbacks are handed on unchanged, so when and on which thread
        // the callbacks fire is up to the wrapper.
        mExtractor.extract(range, frameCount, onExtracted, onFinished)
    }

    override fun cancel() {
        mExtractor.cancel()
    }

    override fun setCompletionListener(onPrepare: () -> Unit) {

    }
}
