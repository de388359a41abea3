/*
 * Decodes one selected track of a media file on a background thread and delivers frames on demand
 * for requested timestamps. startDecoder must run first: its thread picks the first track whose
 * MIME type starts with getMimePrefix, lets the subclass configure the MediaCodec, then runs
 * doExtract until release. A caller asks for a time with decodeFrame, and the decode thread seeks
 * or decodes forward until a frame falls near that time. It then renders the frame, posts progress
 * to the main thread and parks on waitLock until the next request. In sync mode the caller blocks
 * on syncLock until that hand-off, and stopping frees both sides before the decode thread releases
 * the codec and extractor.
 */
package com.bytedance.heycan.codec.decoder

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.bytedance.heycan.codec.decoder.video.VideoDecoder
import com.bytedance.heycan.codec.log.CodecLogger
import java.nio.ByteBuffer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * 视频帧解码器
 */
abstract class FrameDecoder(
    val path: String,
    val onProgress: ((timeMs: Int, progress: Int) -> Unit)?,
    val onFinished: (() -> Unit)?
) : VideoDecoder {

    /**
     * Created with the object; the data source and track are set later on the decode thread.
     */
    val extractor = MediaExtractor()
    /**
     * Null until the decode thread creates it in startDecoder, and set back to null by
     * releaseCodec.
     */
    var codec: MediaCodec? = null
    /**
     * Volatile because release sets it from another thread while the decode loop and the wait
     * checks read it.
     */
    @Volatile
    private var stopRequested = false
    /**
     * Set when the first output buffer arrives; before that doExtract never seeks.
     */
    private var prepared = false
    private var notifyDisabled = false

    abstract fun getMimePrefix(): String

    abstract fun getTag(): String

    /**
     * Latest requested time in milliseconds, written by decodeFrame and read again by the decode
     * thread after each park; -1 before any request.
     */
    @Volatile
    var timestampMs: Int = -1

    private var paused = false
    private var decoding = false
    private val waitLock = Object()
    private val syncLock = Object()
    private var decodeStartMs = 0L
    private var syncMode = false
    /**
     * True from a seek flush until the next rendered frame; it blocks further seeks and lets empty
     * output buffers count as renderable.
     */
    private var seeking = false
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Presentation time of the last rendered frame, -1 before the first; both the early return in
     * decodeFrame and the seek check compare against it.
     */
    private var lastDecodeFinishMs = -1L
    /**
     * Time of the last dequeued output buffer, reused for empty buffers that come out during a
     * seek.
     */
    private var lastExtractTimeMs = -1L
    /**
     * True from a new request until the decode thread hands off a frame; sync callers wait while
     * it is set.
     */
    private val waitingForFrame = AtomicBoolean(false)
    // Set under waitLock by each wake-up, so one sent while the decode thread is busy is not lost.
    private var wakeUpPending = false
    /**
     * Set by releaseCodec at the end of the decode thread, after which decodeFrame throws.
     */
    private var released = false

    /**
     * Runs on the caller's thread and decides whether a new frame is needed; if so it wakes the
     * decode thread and, in sync mode, blocks until that thread hands off a frame.
     */
    override fun decodeFrame(timestampMs: Int, sync: Boolean) {
        if (released) throw IllegalStateException("Cannot use this decoder when it had been released.")
        syncMode = sync
        decoding = true
        CodecLogger.debug(
            getTag(),
            "decodeFrame begin: timestampMs = $timestampMs, lastDecodeFinishTimeMs = $lastDecodeFinishMs, sync = $sync"
        )
        // A frame already rendered up to 150 ms after the request counts as a hit: for a request
        // of 1000, a last frame of 1100 returns without waking the decode thread, while 990 or
        // 1151 does not.
        val delta = 150
        if (lastDecodeFinishMs in timestampMs..(timestampMs + delta)) {
            CodecLogger.debug(getTag(), "decodeFrame end 1: cost = 0")
            decoding = false
            return
        }

        // Repeating the pending request does not wake the decode thread again; a sync caller just
        // waits for the frame it already asked for.
        if (this.timestampMs == timestampMs) {
            CodecLogger.debug(
                getTag(),
                "decodeFrame end 0: cost = 0, lastDecodeFinishTimeMs = $lastDecodeFinishMs"
            )
            waitIfNeeded()
            decoding = false
            return
        }
        // Must be stored before the wake-up, because the decode thread reads timestampMs as soon
        // as waitForRender returns.
        this.timestampMs = timestampMs
        decodeStartMs = SystemClock.uptimeMillis()

        // Set before notifying, so the decode thread cannot clear it before the caller reaches
        // waitIfNeeded and then leave that caller waiting for nothing.
        waitingForFrame.set(true)
        notifyWaiting()
        val startTimeMs = SystemClock.uptimeMillis()
        CodecLogger.debug(getTag(), "decodeFrame waiting...1")

        waitIfNeeded()
        decoding = false
        CodecLogger.debug(
            getTag(),
            "decodeFrame end 2: cost = ${SystemClock.uptimeMillis() - startTimeMs}"
        )
    }

    /**
     * Only signals stop, and frees a sync caller waiting for a frame. The codec and extractor are
     * released on the decode thread once its loop exits.
     */
    override fun release() {
        CodecLogger.debug(getTag(), "release")
        stopRequested = true
        notifyWaiting()
        synchronized(syncLock) { syncLock.notifyAll() }
    }

    private fun notifyWaiting() {
        if (!notifyDisabled) {
            synchronized(waitLock) {
                CodecLogger.debug(getTag(), "notifyWaiting")
                wakeUpPending = true
                waitLock.notifyAll()
            }
        }
    }

    /**
     * Returns at once; setup and the whole decode loop run on a new thread named after this
     * object, so onPrepared arrives later on the main thread.
     */
    fun startDecoder(onPrepared: () -> Unit) {
        thread(name = toString()) {
            extractor.setDataSource(path)

            var format: MediaFormat? = null
            var durationMs = 0L
            // Selects the first track whose MIME type starts with getMimePrefix and converts its
            // duration from microseconds, e.g. 12,345,000 us becomes 12345 ms.
            for (i in 0 until extractor.trackCount) {
                format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)
                if (mime?.startsWith(getMimePrefix()) == true) {
                    extractor.selectTrack(i)
                    durationMs = format.getLong(MediaFormat.KEY_DURATION) / 1000
                    break
                }
            }
            // If no track matches, or the matching one has zero duration, the thread ends here: no
            // codec is created and neither onPrepared nor onFinished is posted.
            if (durationMs == 0L) return@thread
            if (format == null) throw RuntimeException("format is null")
            codec = MediaCodec.createDecoderByType(
                format.getString(MediaFormat.KEY_MIME) ?: throw RuntimeException("mime is null")
            )
            // Number of hardware decoders in the pool, used only for the log line and the error
            // message.
            val codecCount = DecoderPool.getActiveCount()
            CodecLogger.info(getTag(), "prepare: codecCount = $codecCount, path = $path")
            // The subclass hook has to configure the codec because start follows directly; a
            // configure failure is rethrown on the decode thread as DecoderException with the pool
            // count, format and path.
            try {
                onCodecConfigured(codec!!, format)
            } catch (e: MediaCodec.CodecException) {
                throw DecoderException("codecCount = $codecCount, format = $format, path = $path, e = ${e.stackTraceToString()}")
            }
            codec!!.start()
            doExtract(extractor, codec!!, durationMs.toInt(), onPrepared)
        }
    }

    /**
     * Called once, with the selected track's format, before codec.start.
     */
    open fun onCodecConfigured(codec: MediaCodec, format: MediaFormat) {
    }

    /**
     * Called on the decode thread for each rendered frame, just before the thread parks for the
     * next request.
     */
    open fun onRender(bufferInfo: MediaCodec.BufferInfo, outputBuffer: ByteBuffer?) {
    }

    fun doExtract(
        extractor: MediaExtractor,
        codec: MediaCodec,
        durationMs: Int,
        onPrepared: () -> Unit
    ) {
        val startMs = System.currentTimeMillis()
        // Local copy of the requested time; it is refreshed from timestampMs only after a park, so
        // a request made mid-decode is picked up at the next hand-off.
        var targetTimeMs = timestampMs
        // Legacy buffer arrays, indexed by the ids that dequeueInputBuffer and dequeueOutputBuffer
        // return.
        val inputBuffers = codec.inputBuffers
        val info = MediaCodec.BufferInfo()
        while (!stopRequested) {
            while (paused && !stopRequested) {
                Thread.sleep(50)
            }
            CodecLogger.debug(getTag(), "checkAndSeek begin")
            // Seeks only once prepared and not already seeking, and only when the last rendered
            // frame is more than 1000 ms behind the target or more than 150 ms past it. With
            // target 5000, a last frame of 3900 seeks, 4500 decodes forward and 5200 seeks back.
            if (!seeking && prepared && (lastDecodeFinishMs < targetTimeMs - 1000 || lastDecodeFinishMs > targetTimeMs + 150)) {
                CodecLogger.debug(
                    getTag(),
                    "checkAndSeek seekTo: $targetTimeMs, lastDecodeFinishTimeMs = $lastDecodeFinishMs"
                )
                seeking = true
                // Flushing drops queued samples so no frames from before the seek are output; the
                // extractor then moves to the sync frame at or before the target.
                codec.flush()
                extractor.seekTo(targetTimeMs * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            }
            CodecLogger.debug(getTag(), "checkAndSeek end")

            // Each pass queues at most one sample and then waits up to 10 ms for one output
            // buffer.
            feedInput(codec, inputBuffers, extractor)
            val decoderStatus = codec.dequeueOutputBuffer(info, 10000)
            CodecLogger.debug(getTag(), "decoderStatus = $decoderStatus")
            val doRender: Boolean

            when {
                decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER -> {
                    CodecLogger.info(getTag(), "no output")
                }
                decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> {
                    CodecLogger.info(getTag(), "output buffers changed")
                }
                decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                    CodecLogger.info(getTag(), "format changed: ${codec.outputFormat}")
                }
                decoderStatus < 0 -> {
                    CodecLogger.error(getTag(), "unexpected result: $decoderStatus")
                }
                else -> {
                    // An empty buffer during a seek takes the time of the previous output buffer.
                    val presentationTimeMs = if (seeking && info.size == 0) {
                        lastExtractTimeMs
                    } else info.presentationTimeUs / 1000

                    // A frame renders when it is non-empty and within 150 ms after the target,
                    // when it is empty during a seek, or when it is the first to reach the target.
                    // With target 5000 and last rendered 4900, a frame at 5033 is in range, one at
                    // 5400 still renders as first past the target, and one at 4960 does not.
                    doRender =
                        if ((info.size != 0 && presentationTimeMs in targetTimeMs..(targetTimeMs + 150)) ||
                            (seeking && info.size == 0)
                        ) true
                        else {
                            lastDecodeFinishMs <= targetTimeMs && presentationTimeMs >= targetTimeMs
                        }

                    CodecLogger.debug(
                        getTag(),
                        "doExtract: extract, time = $presentationTimeMs, timestampMs = $targetTimeMs, seeking = $seeking, doRender = $doRender"
                    )
                    // The first output buffer of any kind marks the decoder prepared and posts
                    // onPrepared to the main thread, once only.
                    if (!prepared) {
                        prepared = true
                        CodecLogger.debug(getTag(), "onPrepared, doRender = $doRender")
                        mainHandler.post(PreparedRunnable(onPrepared))
                    }
                    var outputBuffer: ByteBuffer? = null
                    lastExtractTimeMs = presentationTimeMs
                    if (doRender) {
                        seeking = false
                        // Integer percent of the duration: a frame at 5000 ms in a 20000 ms track
                        // gives 25.
                        val progress = 100 * presentationTimeMs / durationMs
                        val costTime = SystemClock.uptimeMillis() - decodeStartMs
                        CodecLogger.debug(
                            getTag(),
                            "doExtract: extract finish, time = $presentationTimeMs, sampleTime = ${extractor.sampleTime / 1000}, timestampMs = $targetTimeMs, progress = $progress, costTime = $costTime"
                        )
                        // This passes the presentation time and the progress.
                        mainHandler.post {
                            onProgress?.invoke(
                                presentationTimeMs.toInt(),
                                progress.toInt()
                            )
                        }
                        outputBuffer = codec.outputBuffers[decoderStatus]
                    }
                    // With render true, MediaCodec sends the buffer to its configured output
                    // surface, if there is one; otherwise the buffer just goes back to the codec.
                    codec.releaseOutputBuffer(decoderStatus, doRender)
                    CodecLogger.debug(getTag(), "doExtract: doRender = $doRender")
                    if (doRender) {
                        // Because lastDecodeFinishMs now equals this frame's time, the loop
                        // repeats only when the new target equals that time exactly: for a frame
                        // at 5000, a new target of 5000 renders again and 5100 leaves the loop.
                        do {
                            CodecLogger.debug(
                                getTag(),
                                "doRender time = $presentationTimeMs, timestampMs = $targetTimeMs, doRender = $doRender, seeking = $seeking"
                            )
                            lastDecodeFinishMs = presentationTimeMs
                            onRender(info, outputBuffer)
                            waitForRender()
                            targetTimeMs = timestampMs
                        } while (lastDecodeFinishMs <= targetTimeMs && presentationTimeMs >= targetTimeMs && !stopRequested)
                    } else if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        codec.flush()
                        extractor.seekTo(targetTimeMs * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
                        if (!seeking) waitForRender()
                        targetTimeMs = timestampMs
                    } else if (syncMode && info.size != 0 && presentationTimeMs >= targetTimeMs) {
                        waitForRender()
                    }
                }
            }
        }
        // Reached on the decode thread once stopRequested ends the loop.
        releaseCodec()
        val time = System.currentTimeMillis() - startMs
        CodecLogger.debug(getTag(), "doExtract: finish, time = $time")
    }

    /**
     * First release any caller blocked in waitIfNeeded, then park until the next decodeFrame or
     * release, unless one came while the thread was decoding.
     */
    private fun waitForRender() {
        // The flag is cleared under syncLock, so a caller that takes the lock after this notify
        // sees it cleared and does not wait.
        synchronized(syncLock) {
            waitingForFrame.compareAndSet(true, false)
            syncLock.notifyAll()
        }
        synchronized(waitLock) {
            CodecLogger.debug(getTag(), "waitLock.wait()")
            if (!stopRequested && !wakeUpPending) waitLock.wait()
            // Consumes the wake-up, so the next call parks until another decodeFrame or release.
            wakeUpPending = false
        }
    }

    private fun feedInput(
        codec: MediaCodec, inputBuffers: Array<ByteBuffer>,
        extractor: MediaExtractor
    ): Boolean {
        // Waits up to 10 ms for a free input buffer; the result says whether one was obtained.
        val inputBufferId = codec.dequeueInputBuffer(10000)
        if (inputBufferId >= 0) {
            val inputBuffer = inputBuffers[inputBufferId]
            val sampleSize = extractor.readSampleData(inputBuffer, 0)
            // When the extractor has no more samples, an empty buffer flagged end of stream is
            // queued so the codec outputs its remaining frames.
            if (sampleSize < 0) {
                codec.queueInputBuffer(
                    inputBufferId, 0, 0,
                    0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM
                )
                CodecLogger.info(getTag(), "sent input EOS")
            } else {
                // Only logged; the sample is queued whatever track it came from.
                if (extractor.sampleTrackIndex != 0) {
                    CodecLogger.debug(
                        getTag(),
                        "WEIRD: got sample from track ${extractor.sampleTrackIndex}, expected 0"
                    )
                }
                val presentationTimeUs = extractor.sampleTime
                codec.queueInputBuffer(inputBufferId, 0, sampleSize, presentationTimeUs, 0)
                val advanceRes = extractor.advance()
                CodecLogger.debug(getTag(), "advanceRes = $advanceRes: ${presentationTimeUs / 1000}")
            }
            return true
        } else {
            CodecLogger.info(getTag(), "input buffer not available")
        }
        return false
    }

    private fun waitIfNeeded() {
        // Async callers return at once; a sync caller waits on syncLock while its frame is
        // pending, and waitForRender or release wakes it.
        if (syncMode && !stopRequested) {
            synchronized(syncLock) {
                if (!stopRequested && waitingForFrame.get()) syncLock.wait()
            }
        }
    }

    /**
     * Frees the codec and extractor, posts onFinished to the main thread, then marks the decoder
     * released so later decodeFrame calls throw.
     */
    open fun releaseCodec() {
        codec?.stop()
        codec?.release()
        codec = null
        extractor.release()
        mainHandler.post {
            onFinished?.invoke()
        }
        released = true
    }

    /**
     * Carries the configure failure details out of startDecoder's thread.
     */
    class DecoderException(message: String) : java.lang.IllegalStateException(message)

    /**
     * Lets onPrepared be posted to the main handler; a null callback does nothing.
     */
    private class PreparedRunnable(private val callback: (() -> Unit)?) : Runnable {
        override fun run() {
            callback?.invoke()
        }
    }
}
