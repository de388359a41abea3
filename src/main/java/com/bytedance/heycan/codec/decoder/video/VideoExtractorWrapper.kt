/*
 * Chooses a frame extractor for one video path and times a batch extraction.
 * HardwareVideoExtractor is used only when AviPathFilter accepts the path and
 * DecoderPool.decodeCheck() returns false; otherwise SoftwareVideoExtractor is used. extract
 * forwards to the chosen extractor and calls onFinish from its completion lambda.
 */
package com.bytedance.heycan.codec.decoder.video

import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Size
import com.bytedance.heycan.codec.decoder.DecoderPool
import com.bytedance.heycan.codec.filter.AviPathFilter
import com.bytedance.heycan.codec.log.CodecLogger

class VideoExtractorWrapper(
    path: String,
    outputSize: Size,
) {
    val videoExtractor: VideoExtractor = if (AviPathFilter.acceptsPath(path) && !DecoderPool.decodeCheck()) {
        HardwareVideoExtractor(path, outputSize)
    } else {
        SoftwareVideoExtractor(path, outputSize)
    }

    fun extract(range: IntRange, count: Int, onExtracted: (Pair<Int, Bitmap>) -> Unit, onFinish: (() -> Unit)?) {
        val time = SystemClock.uptimeMillis()
        videoExtractor.extractFrames(range, count, onExtracted) {
            // The cost spans from the extract call until the completion lambda runs, not just the
            // extractFrames call itself.
            val costTime = SystemClock.uptimeMillis() - time
            onFinish?.invoke()
            CodecLogger.info(TAG, "extract: cost = $costTime, count = $count, videoExtractor = $videoExtractor")
        }
    }

    fun cancel() {
        videoExtractor.cancel()
    }

    companion object {
        private const val TAG = "VideoExtractorWrapper"
    }
}
