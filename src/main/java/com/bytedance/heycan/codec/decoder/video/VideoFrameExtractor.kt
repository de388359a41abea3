/*
 * Pulls frames at caller-chosen times with MediaExtractor and a MediaCodec decoder that renders
 * into a FrameHolder surface. extract opens the source on the caller's thread, then a new thread
 * selects the first video track, starts the decoder and runs decodeFrames. decodeFrames alternates
 * feeding one sample and draining one output; each frame read back goes to onExtracted, and its
 * return value becomes targetTime. checkAndSeek then either jumps the extractor to that time or
 * lets decoding run forward. The four state flags are reset by extract and shared by these methods
 * on the extraction thread, while cancel may be called from any thread.
 */
package com.bytedance.heycan.codec.decoder.video

import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.SystemClock
import android.util.Size
import com.bytedance.heycan.codec.log.CodecLogger
import com.bytedance.heycan.graphics.frame.FrameHolder
import java.nio.ByteBuffer
import kotlin.concurrent.thread
import kotlin.math.abs

/**
 * Decodes the first video track on a background thread into a FrameHolder surface. onExtracted
 * gets each frame and returns the next wanted time in ms, or null to stop.
 */
class VideoFrameExtractor(
    private val videoPath: String,
    val outputSize: Size,
    private val onExtracted: (Int, Bitmap) -> Int?,
) {
    /**
     * Written by cancel on any thread and polled by both decode loops.
     */
    @Volatile
    private var cancelled = false
    /**
     * Set once end of stream has been queued; after that, feedInput does nothing until a seek
     * flushes the decoder and clears it.
     */
    private var inputDone = false
    /**
     * Set only by checkAndSeek when a seek runs into end of stream; it ends the decodeFrames loop.
     */
    private var outputDone = false
    /**
     * Next wanted time in ms: first from extract, then from each onExtracted call; null means no
     * more frames are wanted.
     */
    private var targetTime: Int? = null
    /**
     * Cleared by the first output frame that is earlier than the requested start time, which then
     * triggers a seek toward it.
     */
    private var pendingSeekTime: Int? = null

    /**
     * A bad path throws here to the caller; everything after setDataSource runs on a new thread,
     * where failures are only logged and onDone is not called.
     */
    fun extract(timeMs: Int, onDone: (() -> Unit)?) {
        targetTime = timeMs
        pendingSeekTime = timeMs
        inputDone = false
        outputDone = false
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(videoPath)
        } catch (e: Exception) {
            // The thread that would normally release the extractor never starts, so release it
            // before rethrowing.
            extractor.release()
            throw e
        }
        thread {
            // Declared outside try so the catch can release whatever was opened before a failure.
            var openedDecoder: MediaCodec? = null
            var openedRenderer: FrameHolder? = null
            try {
                var format: MediaFormat? = null
                var trackIndex = -1
                for (i in 0 until extractor.trackCount) {
                    format = extractor.getTrackFormat(i)
                    if (format.getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true) {
                        extractor.selectTrack(i)
                        trackIndex = i
                        break
                    }
                }
                // format still holds the last inspected track when none matched, so the index
                // check is what detects a file with no video track.
                if (trackIndex < 0) throw RuntimeException("format is null")
                format ?: throw RuntimeException("format is null")
                // Decoding starts at the beginning; the first output frame is what leads to a seek
                // toward the requested time.
                extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)

                val mime = format.getString(MediaFormat.KEY_MIME) ?: throw RuntimeException("mime is null")
                val decoder = MediaCodec.createDecoderByType(mime)
                openedDecoder = decoder

                format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible)
                val frameRenderer = FrameHolder(outputSize.width, outputSize.height)
                openedRenderer = frameRenderer
                // Output goes to the renderer's surface rather than to byte buffers, so frames are
                // read back through drawFrame and getBitmap.
                decoder.configure(format, frameRenderer.surface, null, 0)
                decoder.start()
                decodeFrames(extractor, decoder, frameRenderer, onDone)
            } catch (e: Exception) {
                // Reached only when setup or decoding threw; a normal end of decodeFrames releases
                // these itself.
                openedDecoder?.release()
                openedRenderer?.release()
                extractor.release()
                CodecLogger.error(TAG, "extract failed: $e")
            }
        }
    }

    /**
     * Queues at most one sample, waiting up to 10 ms for an input buffer. Returns false only when
     * no buffer freed up in time. At end of data, it queues an empty END_OF_STREAM buffer and sets
     * inputDone.
     */
    private fun feedInput(decoder: MediaCodec, decoderInputBuffers: Array<ByteBuffer>, extractor: MediaExtractor): Boolean {
        if (inputDone) return true
        val inputBufIndex = decoder.dequeueInputBuffer(10_000)
        if (inputBufIndex >= 0) {
            val inputBuf = decoderInputBuffers[inputBufIndex]
            val sampleSize = extractor.readSampleData(inputBuf, 0)
            if (sampleSize < 0) {
                decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                inputDone = true
                CodecLogger.info(TAG, "sent input EOS")
            } else {
                if (extractor.sampleTrackIndex != 0) {
                    CodecLogger.debug(TAG, "WEIRD: got sample from track ${extractor.sampleTrackIndex}, expected 0")
                }
                // Sample time is in microseconds and is passed unchanged, so the matching output
                // BufferInfo carries it back.
                val presentationTimeUs = extractor.sampleTime
                decoder.queueInputBuffer(inputBufIndex, 0, sampleSize, presentationTimeUs, 0)
                extractor.advance()
            }
            return true
        } else {
            CodecLogger.info(TAG, "input buffer not available")
            return false
        }
    }

    /**
     * Each pass feeds at most one sample and waits up to 100 ms for one output buffer. The loop
     * ends on cancel, output end of stream, outputDone, or onExtracted returning null. Every one
     * of those exits then stops and releases the decoder, extractor and renderer on this thread.
     */
    fun decodeFrames(extractor: MediaExtractor, decoder: MediaCodec, frameRenderer: FrameHolder, onDone: (() -> Unit)?) {
        val startTime = SystemClock.uptimeMillis()
        val decoderInputBuffers = decoder.inputBuffers
        val info = MediaCodec.BufferInfo()
        while (true) {
            if (cancelled || outputDone) {
                break
            }
            feedInput(decoder, decoderInputBuffers, extractor)

            val decoderStatus = decoder.dequeueOutputBuffer(info, 100_000)
            // Status codes other than a buffer index are only logged, and the loop goes round
            // again.
            if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                CodecLogger.info(TAG, "no output from decoder available")
            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                CodecLogger.info(TAG, "decoder output buffers changed")
            } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                val newFormat = decoder.outputFormat
                CodecLogger.info(TAG, "decoder output format changed: $newFormat")
            } else if (decoderStatus < 0) {
                CodecLogger.error(TAG, "unexpected result from decoder.dequeueOutputBuffer: $decoderStatus")
            } else { // decoderStatus >= 0
                val presentationTimeUs = info.presentationTimeUs
                // Integer division truncates, so 33366 µs becomes 33 ms.
                val presentationTimeMs = presentationTimeUs / 1000
                CodecLogger.debug(TAG, "surface decoder given buffer $decoderStatus (size=${info.size})")

                // The loop ends here without calling onDone.
                if ((info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    CodecLogger.info(TAG, "output EOS")

                    break
                }

                // An empty buffer carries no picture, so it is released without rendering.
                var doRender = info.size != 0

                decoder.releaseOutputBuffer(decoderStatus, doRender)
                // Example: extract(2000) decodes from 0, and the frame at 0 ms is below 2000, so
                // this frame is not delivered and checkAndSeek jumps to the sync frame before 2000
                // ms.
                if (pendingSeekTime != null && pendingSeekTime!! > presentationTimeMs) {

                    pendingSeekTime = null

                    checkAndSeek(presentationTimeMs, extractor, decoder, decoderInputBuffers, info)

                } else if (doRender) {

                    // The render above reaches the surface later: wait for it before latching, or
                    // the texture still holds the previous frame.
                    frameRenderer.waitFrame()
                    frameRenderer.updateTexImage()
                    frameRenderer.drawFrame()
                    // If readback yields null, the frame is skipped without calling onExtracted.
                    val bitmap = frameRenderer.getBitmap() ?: continue
                    val costTime = SystemClock.uptimeMillis() - startTime
                    CodecLogger.debug(TAG, "extractBitmapsAsync: extract bitmap finish, time = $presentationTimeMs, cost time = $costTime")

                    // cancel may land while the frame was being read back, so check again before
                    // handing it out.
                    if (cancelled) {
                        break
                    }

                    // null ends the run through onDone; any other time goes to checkAndSeek, which
                    // seeks or lets decoding continue forward.
                    targetTime = onExtracted(presentationTimeMs.toInt(), bitmap)
                    if (targetTime != null) {

                        checkAndSeek(presentationTimeMs, extractor, decoder, decoderInputBuffers, info)

                    } else {

                        onDone?.invoke()
                        break
                    }
                }
            }
        }
        decoder.stop()
        decoder.release()
        extractor.release()
        frameRenderer.release()

        val costTime = SystemClock.uptimeMillis() - startTime
        CodecLogger.debug(TAG, "extractBitmapsAsync: finish, time = $costTime")
    }

    /**
     * The 1000/30 test (33 ms) is always looser than the 500 ms test, so the 500 ms test decides.
     * Example at frame 1000 ms: target 1400 decodes on, while targets 900 and 1600 seek. After a
     * seek, the method feeds and drains until it renders a non-empty frame within 50 ms of the
     * target, or any non-empty frame from the sixth pass on, then returns.
     */
    private fun checkAndSeek(
        presentationTimeMs: Long,
        extractor: MediaExtractor,
        decoder: MediaCodec,
        decoderInputBuffers: Array<ByteBuffer>,
        info: MediaCodec.BufferInfo,
    ) {
        // Seek only when the target lies behind the current frame or more than 500 ms ahead of it
        if (targetTime != null &&
            (targetTime!! < presentationTimeMs || targetTime!! > presentationTimeMs + 1000 / 30)
            && (targetTime!! < presentationTimeMs || targetTime!! > presentationTimeMs + 500)
        ) {
            CodecLogger.debug(TAG, "checkAndSeek: seekTo = $targetTime")
            val seekTime = targetTime!!.toLong()
            // seekTo takes microseconds and lands on the sync frame at or before that time.
            extractor.seekTo(seekTime * 1000, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            // After end of stream the decoder takes no more input until flushed, so inputDone is
            // cleared along with the flush.
            if (inputDone) {
                decoder.flush()
                inputDone = false
            }
            var count = 0
            while (true) {
                if (cancelled) break
                // If no input buffer frees up within 10 ms, flush the decoder, step the extractor
                // past the current sample and give up seeking; decodeFrames carries on from there.
                if (!feedInput(decoder, decoderInputBuffers, extractor)) {
                    decoder.flush()
                    extractor.advance()
                    break
                }
                val decoderStatus = decoder.dequeueOutputBuffer(info, 100_000)
                if (decoderStatus >= 0) {
                    val currentTime = info.presentationTimeUs / 1000
                    val render = if (info.size != 0 && (count >= 5 || abs(currentTime - seekTime) < 50L)) {
                        true
                    } else {
                        false
                    }
                    CodecLogger.debug(TAG, "checkAndSeek: time = $currentTime, seekTo = $seekTime, doRender = $render")

                    if (info.size != 0) {
                        CodecLogger.debug(TAG, "checkAndSeek: extract finish, time = $currentTime, sampleTime = ${extractor.sampleTime / 1000}, seekTo = $seekTime")
                    }

                    decoder.releaseOutputBuffer(decoderStatus, render)
                    // The end of the stream during a seek also ends the decode loop.
                    outputDone = (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                    // Frames before the first rendered one are released without rendering.
                    if (render || outputDone) {
                        break
                    }
                }
                count++
            }
        }
    }

    /**
     * Only sets the flag; the extraction thread sees it at its next check, which can take up to
     * one 100 ms output wait, and then releases everything without calling onDone.
     */
    fun cancel() {
        cancelled = true
    }

    companion object {
        private const val TAG = "VideoFrameExtractor"
    }
}
