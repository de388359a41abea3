/*
 * Pulls evenly spaced bitmaps from a video with SoftwareVideoDecoder. Each run builds a decoder
 * whose surface comes from a FrameHolder of outputSize. Once the decoder reports ready, it reads a
 * preview frame, and then a worker thread requests each sample time with sync decoding. Frames
 * reach onExtracted as (timestamp, bitmap) pairs only while active is true. cancel stops the loop,
 * bumps runId and frees the holder and decoder, and every extractFrames call starts with cancel.
 */
package com.bytedance.heycan.codec.decoder.video

import android.graphics.Bitmap
import android.util.Size
import com.bytedance.heycan.graphics.frame.FrameHolder
import com.bytedance.heycan.codec.log.CodecLogger
import kotlin.concurrent.thread

class SoftwareVideoExtractor(
    private val path: String,
    val outputSize: Size
) : VideoExtractor {

    private var decoder: SoftwareVideoDecoder? = null
    var frameHolder: FrameHolder? = null
    @Volatile
    var active = false
    var paused = false
    // Counts the runs; a thread left from a cancelled run stops when it sees a newer count.
    @Volatile
    private var runId = 0

    override fun extractFrames(
        range: IntRange,
        count: Int,
        onExtracted: (pair: Pair<Int, Bitmap>) -> Unit,
        onFinished: (() -> Unit)?
    ) {
        cancel()
        // Read after cancel has bumped runId, so this run stays current until the next cancel.
        val run = runId
        val decoder = SoftwareVideoDecoder(path) { timestamp, _, syncSignal ->
            if (active) {
                CodecLogger.debug(TAG, "onDecodeFrame: time = $timestamp")
                frameHolder?.apply {
                    if (syncSignal) {
                        waitFrame()
                        updateTexImage()
                    }
                    getBitmap()?.let {
                        onExtracted(Pair(timestamp.toInt(), it))
                    }
                }
            }
        }

        decoder.prepareSurface({
            FrameHolder(outputSize.width, outputSize.height).apply { frameHolder = this }
                .run { Pair(surface, surfaceTexture) }
        }) {
            paused = false
            active = true
            val realCount = if (count <= 0) 10 else count
            // For example, range 0..900 with count 3 gives a step of 300 and sample times 0, 300
            // and 600.
            val frameInterval = (range.last - range.first) / realCount
            // 解码预览
            frameHolder?.apply {
                waitFrame()
                updateTexImage()
                // With no preview bitmap the run stops here, and onFinished is not called.
                getBitmap() ?: return@prepareSurface
                // 转到子线程 decode
                thread(name = THREAD_NAME) {
                    for (i in 0 until count) {
                        // Both checks run before each frame, so a cancel or a newer run ends this
                        // loop between decodes.
                        if (!active || runId != run) break
                        decoder.decodeFrame(range.first + frameInterval * i, true)
                    }
                    // onFinished fires only when this run finished without being cancelled or
                    // replaced.
                    if (active && runId == run) onFinished?.invoke()
                }
            }
        }
        this.decoder = decoder
    }

    override fun cancel() {
        active = false
        runId++
        frameHolder?.release()
        frameHolder = null
        decoder?.release()
        decoder = null
    }

    override fun toString(): String {
        return "SoftwareVideoExtractor"
    }

    companion object {
        private const val TAG = "SoftwareVideoExtractor"
        private const val THREAD_NAME = "com.bytedance.heycan.SoftwareVideoExtractor"
    }
}
