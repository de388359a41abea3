/*
 * Decodes one track of a media file on a background thread, keeping output in step with a target
 * time that callers move through decodeFrame. prepare opens the extractor, picks the first track
 * whose MIME contains getMimeType(), creates and starts a MediaCodec, then runs doExtract on the
 * same thread. doExtract feeds input, drains output and renders only frames within 200 ms of
 * timestampMs. When the target jumps away, handleSeek repositions the extractor; otherwise the
 * loop waits on a shared lock until decodeFrame notifies it. Progress, first-frame and completion
 * callbacks are posted to the main thread, and subclasses supply the MIME type and tag and may
 * hook configure and onOutputBuffer.
 */
package com.bytedance.heycan.codec.decoder

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.bytedance.heycan.codec.log.CodecLogger
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.math.max

abstract class BaseCodecDecoder(
    val path: String,
    val progressListener: ((timestamp: Int, progress: Int) -> Unit)?,
    val onComplete: (() -> Unit)?
) {

    companion object

    /**
     * Lets a nullable callback be posted to the main-thread handler; a null callback makes run a
     * no-op.
     */
    private class CallbackRunnable(private val callback: (() -> Unit)?) : Runnable {
        override fun run() {
            callback?.invoke()
        }
    }

    /**
     * Target position in ms, written by decodeFrame on the caller's thread and read by the decode
     * thread.
     */
    @Volatile
    var timestampMs = 0
    var codec: MediaCodec? = null
    @Volatile
    private var stopRequested = false
    /**
     * Presentation time in ms of the last rendered frame; the wait loop sleeps for lastSampleTime
     * - timestampMs.
     */
    private var lastSampleTime = 0L
    private var firstFrameSent = false
    /**
     * When true, waiting, notifying and seeking are skipped and frames are rendered regardless of
     * timestampMs.
     */
    private var noSync = false
    /**
     * Start and end in ms; a start above 0 triggers an initial seek, and an end of 0 or past the
     * duration falls back to the duration.
     */
    private var progressRange: Pair<Int, Int>? = null
    private var paused = false
    val extractor = MediaExtractor()
    /**
     * -1 means no seek is pending; doExtract resets it after each rendered frame.
     */
    private var seekTarget = -1
    /**
     * Monitor that waitForFrame waits on and wakeWaiter notifies.
     */
    private val lock = Object()
    private val handler = Handler(Looper.getMainLooper())

    /**
     * Sets the new target and wakes the decode thread; tryRender is not read here.
     */
    open fun decodeFrame(timestampMs: Int, tryRender: Boolean) {
        this.timestampMs = timestampMs
        CodecLogger.debug(getTag(), "decodeFrame timestampMs = $timestampMs, lastSampleTime = $lastSampleTime")
        wakeWaiter()
    }

    abstract fun getMimeType(): String

    open fun stop() {
        this.stopRequested = true
    }

    private fun wakeWaiter() {
        if (!noSync) {
            synchronized(lock) {
                lock.notifyAll()
            }
        }
    }

    /**
     * Returns false when no seek is needed: the target is within 200 ms of the last rendered frame
     * or of the extractor's next sample, or the same target is already pending. Otherwise it seeks
     * to the previous sync frame and decodes forward, dropping output until a non-empty frame
     * within 200 ms of the target is rendered. Example: timestampMs 5000, lastSampleTime 1000,
     * next sample at 1100 ms, so a seek to 5000 starts.
     */
    protected open fun handleSeek(
        decoder: MediaCodec,
        decoderInputBuffers: Array<ByteBuffer>,
        info: MediaCodec.BufferInfo,
        extractor: MediaExtractor
    ): Boolean {
        if (Math.abs(timestampMs - lastSampleTime) <= 200L ||
            Math.abs(timestampMs.toLong() - (extractor.sampleTime / 1000L)) <= 200L
        ) {
            return false
        }
        // Repeating the same target does not seek again until a frame has been rendered.
        if (seekTarget == timestampMs) {
            return false
        }
        seekTarget = timestampMs
        val seekStartMs = SystemClock.uptimeMillis()
        CodecLogger.debug(getTag(), "handleSeek: seekToBegin = $seekTarget")
        this@BaseCodecDecoder.extractor.seekTo(seekTarget * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        var done = false
        while (!stopRequested) {
            // If no input buffer is free, flush the codec and skip one sample, ending the seek
            // without rendering.
            val outputBufIndex = if (!feedInput(decoder, decoderInputBuffers, extractor)) {
                decoder.flush()
                extractor.advance()
                break
            } else {
                decoder.dequeueOutputBuffer(info, 10000L)
            }

            if (outputBufIndex >= 0) {
                val time = info.presentationTimeUs / 1000

                // Render only non-empty buffers that are not ahead of the extractor's read
                // position, or any non-empty buffer once the extractor is exhausted (negative
                // sampleTime).
                var doRender = (info.size != 0 && (extractor.sampleTime < 0 || extractor.sampleTime / 1000L >= time))

                done = Math.abs(time - seekTarget) < 200
                doRender = doRender && done
                CodecLogger.debug(getTag(), "handleSeek: time = $time, seekTo = $seekTarget, doRender = $doRender")
                if (info.size != 0) {
                    CodecLogger.debug(
                        getTag(),
                        "handleSeek: extract finish, time = $time, sampleTime = ${extractor.sampleTime / 1000L}, seekTo = $seekTarget"
                    )
                }

                decoder.releaseOutputBuffer(outputBufIndex, doRender)

                if (doRender) {
                    break
                }
            }
        }
        CodecLogger.debug(getTag(), "handleSeek: seekToEnd cost time = ${SystemClock.uptimeMillis() - seekStartMs}")
        return true
    }

    /**
     * The first branch keeps zero or negative values away from wait, where 0 would block with no
     * timeout; notifyAll from decodeFrame ends the wait early.
     */
    private fun waitForFrame(ms: Long) = when {
        ms <= 0L -> {
            // EMPTY
        }
        noSync -> {
            // EMPTY
        }
        else -> {
            synchronized(lock) {
                lock.wait(max(0L, ms))
            }
        }
    }

    /**
     * If setDataSource fails, the extractor is released and neither callback runs; if no track
     * matches or it has no duration, the onComplete parameter is posted instead of starting the
     * codec.
     */
    open fun prepare(onComplete: (() -> Unit)? = null) {
        thread(name = this.toString()) {
            try {
                extractor.setDataSource(path)
            } catch (e: IOException) {
                CodecLogger.error("BaseCodecDecoder", "avi audio setDataSource crash")
                extractor.release()
                return@thread
            }

            val numTracks = extractor.trackCount
            var format: MediaFormat? = null
            var duration = 0L
            for (i in 0 until numTracks) {
                format = extractor.getTrackFormat(i)
                // A substring match, so a MIME type of "audio/" would select any audio track.
                if (format.getString(MediaFormat.KEY_MIME)?.contains(this.getMimeType()) == true) {
                    extractor.selectTrack(i)

                    // Duration in ms; a missing key that surfaces as NullPointerException counts
                    // as 0, which ends prepare below.
                    duration = try {
                        format.getLong(MediaFormat.KEY_DURATION) / 1000
                    } catch (e: NullPointerException) {
                        0L
                    }

                    break
                }
            }
            if (duration == 0L) {
                extractor.release()
                handler.post { onComplete?.invoke() }
                return@thread
            }
            if (format == null) {
                throw RuntimeException("format is null")
            }

            val mime = format.getString(MediaFormat.KEY_MIME) ?: throw RuntimeException("mime is null")
            val codec = (MediaCodec.createDecoderByType(mime)).also {
                this.codec = it
            }

            try {
                configure(codec, format)
            } catch (e: MediaCodec.CodecException) {
                CodecLogger.error(getTag(), "format = $format, path = $path")
                throw e
            }

            codec.start()

            doExtract(extractor, codec, duration.toInt(), onComplete)
        }

    }

    open fun configure(codec: MediaCodec, format: MediaFormat) {
        // EMPTY
    }

    abstract fun getTag(): String

    fun doExtract(
        extractor: MediaExtractor,
        codec: MediaCodec,
        duration: Int,
        onComplete: (() -> Unit)?,
    ) {
        val start = System.currentTimeMillis()

        val decoderInputBuffers = codec.inputBuffers

        val info = MediaCodec.BufferInfo()

        // Seeks to the sync frame before the range start, then advances one sample at a time until
        // within 100 ms (100000 µs) of it. Example: start 3000 ms with a sync frame at 2000 ms
        // advances past samples until one at 2900 ms or later.
        if (progressRange?.let { it.first > 0 } == true) {
            val start = progressRange!!.first * 1000L
            this.extractor.seekTo(start, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            while (!stopRequested) {
                if (abs(start - this.extractor.sampleTime) > 100_000) {
                    this.extractor.advance()
                    continue
                }
                break
            }
        }

        while (!stopRequested) {
            if (!noSync) {
                // Waits until a seek happens or the target catches up with the last frame.
                // Example: lastSampleTime 1040 and timestampMs 1000 wait up to 40 ms, then the
                // next frame is decoded once timestampMs reaches 1040.
                while (!handleSeek(codec, decoderInputBuffers, info, extractor)) {
                    waitForFrame(lastSampleTime - timestampMs)

                    if (timestampMs >= lastSampleTime || stopRequested) {
                        break
                    }
                }
            }

            // Polls every 50 ms while paused, feeding and draining nothing.
            while (paused && !stopRequested) {
                Thread.sleep(50)
            }

            feedInput(codec, decoderInputBuffers, extractor)

            val outputBufIndex = codec.dequeueOutputBuffer(info, 10000L)

            if (outputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                CodecLogger.info(getTag(), "no output from decoder available")
            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                CodecLogger.info(getTag(), "decoder output buffers changed")
            } else if (outputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                val format = codec.outputFormat
                CodecLogger.info(getTag(), "decoder output format changed: $format")
            } else if (outputBufIndex < 0) {
                CodecLogger.error(getTag(), "unexpected result from decoder.dequeueOutputBuffer: $outputBufIndex")
            } else {
                CodecLogger.debug(getTag(), "surface decoder given buffer $outputBufIndex (size=${info.size})")

                val time = info.presentationTimeUs / 1000
                var doRender = (info.size != 0 && (extractor.sampleTime < 0 || extractor.sampleTime / 1000L >= time))

                // Drop frames more than 200 ms from the target, except before the first frame or
                // when noSync is set.
                if (!(abs(time - timestampMs) < 200 || noSync || !firstFrameSent)) { // accept 200ms diff
                    doRender = false
                }

                if (doRender) {
                    CodecLogger.debug(getTag(), "doExtract: time = $time, timestampMs = ${timestampMs}")
                    lastSampleTime = time
                    seekTarget = -1
                    // The first rendered frame posts the onComplete passed to prepare, once.
                    if (!firstFrameSent) {
                        firstFrameSent = true
                        handler.post(CallbackRunnable(onComplete))
                    }
                }


                var start = 0
                var end = duration
                if (progressRange != null) {
                    start = progressRange!!.first
                    if (progressRange!!.second != 0 && progressRange!!.second <= duration) {
                        end = progressRange!!.second
                    }
                }
                // Example with range (1000, 5000) and time 3000: (3000 - 1000) * 100 / 4000 = 50;
                // without a range, duration 10000 and time 2500 give 25.
                val progress = if (this.progressRange != null) {
                    (time - start) * 100 / (end - start)
                } else {
                    time * 100 / (duration)
                }

                var sentEOS = (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                if (info.size != 0) {
                    if (doRender) {

                        CodecLogger.debug(
                            getTag(),
                            "doExtract: extract finish, time = $time, sampleTime = ${extractor.sampleTime / 1000L}, timestampMs = $timestampMs, progress = $progress"
                        )
                        handler.post {
                            progressListener?.invoke(time.toInt(), progress.toInt())
                        }
                        val data = codec.outputBuffers[outputBufIndex]
                        onOutputBuffer(info, data)
                    }
                }
                codec.releaseOutputBuffer(outputBufIndex, doRender)

                // With noSync the loop ends at EOS; otherwise an unrendered EOS buffer flushes the
                // codec so it accepts input again after a later seek.
                if (sentEOS) {
                    CodecLogger.info(getTag(), "output EOS")

                    if (noSync) {
                        break
                    }
                    if (!doRender) {
                        codec.flush()
                    }
                }

                // With a range, stop once a rendered frame reaches its end.
                if (this.progressRange != null) {
                    if (lastSampleTime >= end) {
                        break
                    }
                }
            }
        }

        // Runs on the decode thread after any loop exit, including stop.
        release()

        val end = System.currentTimeMillis()

        CodecLogger.debug(getTag(), "doExtract: finish, time = ${end - start}")
    }

    open fun onOutputBuffer(info: MediaCodec.BufferInfo, data: ByteBuffer) {
        // EMPTY
    }

    /**
     * Returns true when an input buffer was dequeued within 10 ms and filled, either with the next
     * sample (then advancing the extractor) or with an EOS flag once samples run out; false when
     * none was free.
     */
    private fun feedInput(decoder: MediaCodec, decoderInputBuffers: Array<ByteBuffer>, extractor: MediaExtractor): Boolean {
        var result = false
        val inputBufIndex = decoder.dequeueInputBuffer(10000)

        if (inputBufIndex >= 0) {
            val buffer = decoderInputBuffers[inputBufIndex]
            val sampleSize = extractor.readSampleData(buffer, 0)
            if (sampleSize < 0) {
                decoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                CodecLogger.info(getTag(), "sent input EOS")
            } else {
                val trackIndex = extractor.sampleTrackIndex
                // Only logged; the sample is queued anyway.
                if (trackIndex != 0) {
                    CodecLogger.debug(getTag(), "WEIRD: got sample from track $trackIndex, expected 0")
                }
                val sampleTime = extractor.sampleTime
                decoder.queueInputBuffer(inputBufIndex, 0, sampleSize, sampleTime, 0)
                extractor.advance()
            }
            result = true
        } else {
            CodecLogger.info(getTag(), "input buffer not available")
        }
        return result
    }

    /**
     * Stops and releases the codec, releases the extractor, and posts the constructor's
     * onComplete, not the one passed to prepare.
     */
    open fun release() {
        codec?.stop()
        codec?.release()
        codec = null

        extractor.release()

        handler.post {
            onComplete?.invoke()
        }
    }
}
