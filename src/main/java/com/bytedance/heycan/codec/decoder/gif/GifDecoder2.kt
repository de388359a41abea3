/*
 * Decodes a GIF into frames on a background thread and hands out the frame that matches a
 * timestamp. decode fills the frame list through GifDecoderInner, reports success and frame count,
 * runs the callbacks queued by onFramesReady, then sets decodeDone under lock. decodeFrame can
 * wait on that lock until decode finishes, so decode has to be started first or a waiting caller
 * never wakes.
 */
package com.bytedance.heycan.codec.decoder.gif

import com.bytedance.heycan.codec.gif.GifFrame
import com.bytedance.heycan.codec.log.CodecLogger
import kotlin.concurrent.thread

class GifDecoder2(private val onExtracted: (GifFrame) -> Unit) {
    private val gifDecoderInner = GifDecoderInner()

    fun decode(path: String, callback: ((Boolean, frameCount: Int) -> Unit)?) {
        thread(name = "com.bytedance.heycan.GifDecoder") {
            val error = gifDecoderInner.decode(path)
            synchronized(lock) {
                frames = gifDecoderInner.frames
            }
            // Queued callbacks run on the decode thread, after the completion callback.
            val framesReady = frames
            callback?.invoke(error == 0, gifDecoderInner.frameCount)
            framesReady?.let {
                pendingCallbacks.forEach { block -> block(it) }
            }
            synchronized(lock) {
                pendingCallbacks.clear()
            }
            synchronized(lock) {
                decodeDone = true
                lock.notifyAll()
            }
        }
    }

    fun decodeFrame(timestampMs: Int, waitDecode: Boolean = true) {
        // With waitDecode false, a call made before frames exist returns without output instead of
        // waiting.
        if (gifDecoderInner.frames.isNullOrEmpty()) {
            if (!waitDecode) {
                return
            }
            // Block until decode() has finished
            synchronized(lock) {
                while (!decodeDone) {
                    lock.wait()
                }
            }
        }

        // The frames are copied before the search, so the search runs on a fixed list.
        val currentFrames = ArrayList(gifDecoderInner.frames)
        if (currentFrames.isEmpty()) return

        // 以一个 timestamp 为基准，找到离它最近的一帧
        val frameIndex = findFrameIndex(currentFrames, timestampMs)

        if (frameIndex >= 0) {
            onExtracted(currentFrames[frameIndex])
        }

        CodecLogger.debug("GifDecoder", "decodeFrame: timestampMs = $timestampMs, index = $frameIndex")
    }

    fun release() {

    }

    /**
     * Set only by the decode thread under lock; once it is non-null, onFramesReady runs new
     * callbacks at once on the caller's thread.
     */
    private var frames : List<GifFrame>? = null
    private val pendingCallbacks = mutableListOf<(List<GifFrame>) -> Unit>()
    /**
     * The null check and the queuing happen under one lock, so a callback is either run here or
     * queued for the decode thread to run later.
     */
    fun onFramesReady(callback: (List<GifFrame>) -> Unit) {
        val ready = synchronized(lock) {
            frames ?: run {
                pendingCallbacks += callback
                null
            }
        }
        ready?.let {
            callback(it)
        }
    }

    companion object {

        /**
         * 通过二分法找到离 timestampMs 最近的一个 gifFrame
         */
        private fun findFrameIndex(
            frames: List<GifFrame>,
            timestampMs: Int,
            low: Int = 0,
            high: Int = frames.size - 1
        ): Int {
            // Frames must be in ascending timestamp order; the search returns the last frame with
            // a timestamp at or below timestampMs. Example with timestamps 0, 100, 200, 300 and
            // 180: mid 1 narrows to (1,3), mid 2 to (1,2), and 180 < 200 returns 1. Values below
            // the first frame give 0, and values above the last give the last index.
            return if (low >= high - 1) {
                if (timestampMs >= frames[high].timestamp) high else low
            } else {
                val mid = (low + high) / 2
                if (timestampMs <= frames[mid].timestamp) findFrameIndex(
                    frames,
                    timestampMs,
                    low,
                    mid
                ) else findFrameIndex(
                    frames,
                    timestampMs,
                    mid,
                    high
                )
            }
        }
    }

    private val lock = Object()
    /**
     * Guarded by lock; it is set only after the queued callbacks have run, and the waiters in
     * decodeFrame check it in a loop.
     */
    private var decodeDone = false
}
