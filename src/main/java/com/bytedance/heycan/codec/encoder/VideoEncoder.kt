/*
 * Encodes frames rendered onto an input Surface as H.264 (AVC) video and writes them into an MP4
 * file through MediaMuxer. The call order is fixed: prepare() creates and starts the codec, its
 * input surface and an unstarted muxer. The caller then renders onto getInputSurface() and calls
 * drain() to move any finished output into the file. finish() is called once after the last frame
 * to push end of stream through, and release() comes last. The muxer is started inside
 * drainEncoder only when the codec reports its output format, so trackIndex and muxerStarted are
 * shared state that gate every sample write and the stop in release().
 */
package com.bytedance.heycan.codec.encoder

import android.media.MediaCodec
import android.media.MediaCodec.BUFFER_FLAG_CODEC_CONFIG
import android.media.MediaCodec.BUFFER_FLAG_END_OF_STREAM
import android.media.MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED
import android.media.MediaCodec.INFO_OUTPUT_FORMAT_CHANGED
import android.media.MediaCodec.INFO_TRY_AGAIN_LATER
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Size
import android.view.Surface
import com.bytedance.heycan.codec.log.CodecLogger
import java.io.File
import java.io.IOException

class VideoEncoder constructor(
    private val outputPath: String,
    private val size: Size,
    private val frameRate: Int
) {
    companion object {
        private const val TAG = "VideoEncoder"
        /**
         * dequeueOutputBuffer takes its timeout in microseconds, so each wait for output lasts at
         * most 10 ms.
         */
        private const val TIMEOUT = 10000L
    }

    private var encoder: MediaCodec? = null
    private var surface: Surface? = null
    private var muxer: MediaMuxer? = null
    /**
     * Set to -1 in prepare() and replaced by the muxer's track index once the output format is
     * known; it is only meaningful while muxerStarted is true.
     */
    private var trackIndex: Int = 0
    private var muxerStarted = false
    /**
     * Reused for every dequeue; while it is null (before prepare) drainEncoder returns without
     * doing anything.
     */
    private var bufferInfo: MediaCodec.BufferInfo? = null

    fun getInputSurface(): Surface {
        // Throws before prepare() has run and again after release(), which nulls the surface.
        return surface ?: throw IllegalStateException("Please call prepare function first.")
    }

    @Throws(IOException::class)
    fun prepare() {
        bufferInfo = MediaCodec.BufferInfo()
        val outputFile = File(outputPath)
        // Missing parent directories are created so that MediaMuxer can open the output path.
        outputFile.parentFile?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
        }

        var encodeWidth = size.width
        var encodeHeight = size.height
        // Odd dimensions are rounded up to the next even number, e.g. 721x405 is encoded as
        // 722x406, because 4:2:0 chroma halves each dimension.
        if (encodeWidth % 2 != 0) {
            encodeWidth++
        }
        if (encodeHeight % 2 != 0) {
            encodeHeight++
        }

        val format =
            MediaFormat.createVideoFormat(
                MediaFormat.MIMETYPE_VIDEO_AVC,
                encodeWidth,
                encodeHeight
            )
        // The Surface color format makes the codec take its input from createInputSurface()
        // instead of from byte buffers.
        format.setInteger(
            MediaFormat.KEY_COLOR_FORMAT,
            MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface
        )
        // Eight bits per pixel per second, e.g. 720x1280 gives 7,372,800 bps.
        format.setInteger(MediaFormat.KEY_BIT_RATE, encodeWidth * 8 * encodeHeight)
        format.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate)
        // Requests one key frame per second of video.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)

        // If creation fails, encoder stays null and the IOException is passed on to the caller.
        try {
            encoder = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }

        encoder?.let {
            // configure() must come before createInputSurface(), and both before start(), or the
            // codec rejects the calls.
            it.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
            surface = it.createInputSurface()
            it.start()

            // The muxer is created but not started; it cannot start until the codec's output
            // format supplies the track.
            muxer = MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            trackIndex = -1
            muxerStarted = false
        }
    }

    /**
     * 编码器已经有待编码的数据时，获取输出，编码输出
     */
    fun drain() {
        drainEncoder(eos = false)
    }

    /**
     * Call once after the last frame has been rendered; it blocks until the codec emits its
     * end-of-stream buffer.
     */
    fun finish() {
        drainEncoder(eos = true)
    }

    /**
     * Releases encoder resources.
     */
    fun release() {
        CodecLogger.debug(TAG, "releasing encoder objects")
        // Each resource is nulled after release, so a second release() call does nothing.
        encoder?.let {
            it.stop()
            it.release()
            encoder = null
        }
        surface?.let {
            it.release()
            surface = null
        }
        muxer?.let {
            // stop() is valid only on a started muxer; when the muxer never started, only
            // release() is called.
            if (muxerStarted) {
                it.stop()
            }
            it.release()
            muxer = null
        }
    }

    /**
     * Extracts all pending data from the encoder.
     *
     *
     * If endOfStream is not set, this returns when there is no more data to drain.  If it
     * is set, we send EOS to the encoder, and then iterate until we see EOS on the output.
     * Calling this with endOfStream set should be done once, right before stopping the muxer.
     */
    private fun drainEncoder(eos: Boolean) {
        // Before prepare() or after release() there is nothing to drain.
        val encoder = encoder ?: return
        val muxer = muxer ?: return
        val info = bufferInfo ?: return
        CodecLogger.debug(TAG, "drainEncoder($eos)")
        if (eos) {
            CodecLogger.debug(TAG, "sending EOS to encoder")
            try {
                // A failure to signal end of stream is only logged, so the loop below still runs.
                encoder.signalEndOfInputStream()
            } catch (e: IllegalStateException) {
                CodecLogger.error(TAG, "Do signalEndOfInputStream: $e")
            }
        }
        var encoderOutputBuffers = encoder.outputBuffers
        while (true) {
            val encoderStatus = encoder.dequeueOutputBuffer(info, TIMEOUT)
            // Without eos, an empty queue ends the drain; with eos, the loop keeps polling until a
            // buffer carries the end-of-stream flag.
            if (encoderStatus == INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!eos) {
                    break      // out of while
                } else {
                    CodecLogger.debug(
                        TAG,
                        "no output available, spinning to await EOS"
                    )
                }
            } else if (encoderStatus == INFO_OUTPUT_BUFFERS_CHANGED) {
                encoderOutputBuffers = encoder.outputBuffers
            } else if (encoderStatus == INFO_OUTPUT_FORMAT_CHANGED) {
                // A second format change would need a new track after start(), which MediaMuxer
                // cannot accept.
                if (muxerStarted) {
                    throw RuntimeException("format changed twice")
                }
                val newFormat = encoder.outputFormat
                CodecLogger.debug(
                    TAG,
                    "encoder output format changed: $newFormat"
                )
                // now that we have the Magic Goodies, start the muxer
                trackIndex = muxer.addTrack(newFormat)
                muxer.start()
                muxerStarted = true
            } else if (encoderStatus < 0) {
                CodecLogger.warn(
                    TAG,
                    "unexpected result from encoder.dequeueOutputBuffer: $encoderStatus"
                )
                // let's ignore it
            } else {
                // A non-negative status is the index of a filled output buffer.
                val encodedData = encoderOutputBuffers[encoderStatus]
                        ?: // this never should happen
                        throw RuntimeException(
                            "encoderOutputBuffer $encoderStatus was null"
                        )
                if ((info.flags and BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    CodecLogger.debug(
                        TAG,
                        "ignoring BUFFER_FLAG_CODEC_CONFIG"
                    )
                    // Zeroing the size skips writing this buffer, but it is still released below.
                    info.size = 0
                }
                if (info.size != 0) {
                    if (!muxerStarted) {
                        throw RuntimeException("muxer hasn't started")
                    }

                    // adjust the ByteBuffer values to match BufferInfo
                    encodedData.position(info.offset)
                    // Position and limit restrict the buffer to the bytes the codec reported as
                    // valid.
                    encodedData.limit(info.offset + info.size)
                    muxer.writeSampleData(trackIndex, encodedData, info)
                    CodecLogger.debug(
                        TAG,
                        "sent " + info.size + " bytes to muxer"
                    )
                }
                // Every dequeued buffer is handed back, whether or not it was written, so that the
                // codec can reuse it.
                encoder.releaseOutputBuffer(encoderStatus, false)
                // The end-of-stream flag ends the loop in both modes.
                if ((info.flags and BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!eos) {
                        CodecLogger.warn(
                            TAG,
                            "reached end of stream unexpectedly"
                        )
                    } else {
                        CodecLogger.debug(
                            TAG,
                            "end of stream reached"
                        )
                    }
                    break      // out of while
                }
            }
        }
    }
}
