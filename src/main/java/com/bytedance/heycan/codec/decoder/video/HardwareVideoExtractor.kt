/*
 * Samples a fixed number of frames, evenly spaced across a time range, by driving a
 * VideoFrameExtractor. Its callback delivers each frame and returns the next target time, or null
 * once enough frames are done. pendingSeek lets a caller put one seek ahead of the next sample.
 */
package com.bytedance.heycan.codec.decoder.video

import android.graphics.Bitmap
import android.util.Size
import com.bytedance.heycan.codec.log.CodecLogger

class HardwareVideoExtractor(private val path: String, private val outputSize: Size) : VideoExtractor {

    var frameInterval = 0
    var extractedCount = 0

    /**
     * 期望的提取，FrameExtractor 返回的是下一帧
     */
    var pendingSeek = -1
    private var extractor: VideoFrameExtractor? = null

    override fun extractFrames(range: IntRange, count: Int,
                               onExtracted: (pair: Pair<Int, Bitmap>) -> Unit,
                               onFinished: (() -> Unit)?) {
        // A count of 0 or less falls back to 10 frames.
        val realCount = if (count <= 0) 10 else count
        extractedCount = 0
        // Integer step, e.g. range 0..1000 with 10 frames gives 100, so the targets are 0, 100,
        // ..., 900.
        frameInterval = (range.last - range.first) / realCount
        // Cancels any earlier run so that only one extractor feeds these callbacks.
        extractor?.cancel()
        extractor = VideoFrameExtractor(path, outputSize) extract@{ time, bitmap ->
            if (extractedCount < realCount) {
                onExtracted(Pair(time, bitmap))
                // A pending seek takes priority: the frame is delivered but not counted, and the
                // seek time is returned instead of the next sample.
                if (pendingSeek >= 0) {
                    val seek = pendingSeek
                    pendingSeek = -1
                    return@extract seek
                } else {
                    extractedCount++
                }
            }

            if (extractedCount < realCount) {
                var next = frameInterval * extractedCount + range.first
                CodecLogger.debug("VideoFrameExtractor", "time = $time, next = $next")
                // Skips sample slots the delivered frame has already passed, e.g. interval 100 and
                // time 250 move next from 200 to 300.
                while (next <= time && extractedCount < realCount) {
                    extractedCount++
                    next = frameInterval * extractedCount + range.first
                }
                next
            } else {
                null
            }
        }.apply {
            extract(range.first, onFinished)
        }
    }

    override fun cancel() {
        extractor?.cancel()
    }

    override fun toString(): String {
        return "HardwareVideoExtractor"
    }
}
