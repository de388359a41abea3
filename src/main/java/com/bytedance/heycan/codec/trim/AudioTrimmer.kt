/*
 * Cuts a millisecond range out of the first audio track of a media file on a worker thread and
 * writes it to a new file. The track's MIME type picks the writer: raw PCM goes into a WAV file
 * whose header is patched at the end, MPEG audio frames are written back to back, and any other
 * type is remuxed into an MPEG-4 container. Each writer rewinds the shared extractor, skips to the
 * range start, and copies samples until the range end, the end of the stream or a cancel. Progress
 * and the result are posted to the main thread. pause, resume and cancel flip volatile flags that
 * the copy loops check between samples.
 */
package com.bytedance.heycan.codec.trim

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.os.Handler
import android.os.Looper
import com.bytedance.heycan.codec.log.CodecLogger
import java.io.File
import java.io.FileOutputStream
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import kotlin.concurrent.thread

/**
 * range is in milliseconds and includes both ends; null means the whole track. Callbacks posted
 * from the writers run on the main looper.
 */
class AudioTrimmer(private val videoPath: String, private val outputPath: String,private val range: IntRange?,
                   private val progressCallback: ((Int) -> Unit)?,
                   private val completionCallback: ((Boolean) -> Unit)?
) {
    /**
     * Opened on the source in init and shared by all three writers; it is released once the work
     * finishes, so an instance serves a single trim.
     */
    private val mediaExtractor = MediaExtractor()

    /**
     * Posts progress and completion to the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Written from the caller's thread and read by the worker loop; once it is true the loop ends,
     * the output written so far is still finalized and success is reported.
     */
    @Volatile
    private var stopped = false
    /**
     * While this is true the worker sleeps in 50 ms steps between samples, even after cancel,
     * until resume clears it.
     */
    @Volatile
    private var paused = false


    init {
        // Runs at construction, so a source the extractor cannot open throws here, before the
        // worker's existence check.
        mediaExtractor.setDataSource(videoPath)
    }

    /**
     * 在后台线程中裁剪视频中的音轨
     */
    fun trimInBackground(): Thread {
        // The thread is started at once; the caller gets it back and may join it.
        return thread(
            name = "com.bytedance.heycan.AudioTrimmer"
        ) {
            // This path and the missing-track path call completionCallback directly on the worker
            // thread instead of posting it.
            if (!File(videoPath).exists()) {
                mediaExtractor.release()
                completionCallback?.invoke(false)
                return@thread
            }

            // 获取音轨
            var audioTrackIndex = -1
            var mime: String? = null
            var durationUs = 0L
            var mediaFormat: MediaFormat? = null
            // Takes the first track whose MIME starts with "audio"; after the break, mime and
            // mediaFormat hold that track's values.
            for (i in 0 until mediaExtractor.trackCount) {
                mediaFormat = mediaExtractor.getTrackFormat(i)
                mime = mediaFormat.getString(MediaFormat.KEY_MIME)
                if (mime?.startsWith("audio") == true) {
                    audioTrackIndex = i
                    // Track duration in microseconds; it becomes the end time when range is null.
                    durationUs = mediaFormat.getLong(MediaFormat.KEY_DURATION)
                    break
                }
            }
            if (audioTrackIndex == -1 || mediaFormat == null) {
                mediaExtractor.release()
                completionCallback?.invoke(false)
                return@thread
            }
            // Creates missing parent directories so the output stream or muxer can create the
            // file.
            val file = File(outputPath)
            file.parentFile?.let {
                if (!it.exists()) {
                    it.mkdirs()
                }
            }
            // Only the audio track is selected, so readSampleData and sampleTime below see only
            // its samples.
            mediaExtractor.selectTrack(audioTrackIndex)
            val targetFile = File(outputPath)
            // The match is exact, so for example "audio/mp4a-latm" goes to the muxer branch.
            when (mime) {
                "audio/raw" -> {
                    writeWavFile(targetFile, mediaFormat, range,durationUs)
                }

                "audio/mpeg" -> {
                    writeMpegFile(targetFile, range, durationUs)
                }

                else -> {
                    muxCompressedAudio(targetFile, mediaFormat,range, durationUs)
                }
            }
        }
    }

    /**
     * Copies PCM samples unchanged behind a 44-byte WAV header; its two size fields are written as
     * placeholders and patched after the loop, once the data length is known.
     */
    private fun writeWavFile(file: File, mediaFormat: MediaFormat, range: IntRange?, durationUs: Long) {
        val channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
        val sampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        // The bit depth comes only from this key; without it the worker throws
        // IllegalArgumentException before any output is created.
        require(mediaFormat.containsKey("bits-per-sample")) { "The mediaFormat does not has the key \"bits-per-sample\", and mediaFormat = $mediaFormat, videoPath = $videoPath" }
        val bitsPerSample = mediaFormat.getInteger("bits-per-sample")
        // Each sample must fit in this 32 KiB plus 99 byte buffer for readSampleData to read it.
        val pcmByteArray = ByteBuffer.allocate(32 * 1024 + 99)
        val bufferInfo = MediaCodec.BufferInfo()
        // 获取当前帧和后一帧的时间戳差值，用于计算时间戳矫正值
        var timeOffsetUs: Long
        // Reading the first two samples moves the extractor forward, so seekTo(0) rewinds it
        // before the range is located.
        mediaExtractor.readSampleData(pcmByteArray, 0)
        val currentPTS = mediaExtractor.sampleTime
        mediaExtractor.advance()
        mediaExtractor.readSampleData(pcmByteArray, 0)
        val nextPTS = mediaExtractor.sampleTime
        timeOffsetUs = Math.abs(nextPTS - currentPTS)
        mediaExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        var startTimeUs = 0L
        var endTimeUs = durationUs
        if (range != null) {
            // Converts milliseconds to microseconds; for example, 2000..5000 gives 2,000,000 to
            // 5,000,000.
            startTimeUs = range.first * 1000L
            endTimeUs = range.last * 1000L
        }
        // Advances one sample at a time to the first sample at or after the range start; with no
        // range the loop does not run.
        while (mediaExtractor.sampleTime >= 0 && mediaExtractor.sampleTime < (range?.first?:0) * 1000L) {
            mediaExtractor.advance()
        }
        val finalStartTime = mediaExtractor.sampleTime

        var totalSize = 0
        val outputStream = FileOutputStream(file)
        // Little-endian header: the RIFF size at offset 4, a 16-byte "fmt " chunk with format 1
        // (PCM), channels, rate, byte rate, block align and bits, then the data size at offset 40.
        outputStream.write("RIFF".toByteArray())
        val fileLength = 44
        outputStream.write(intToBytes(fileLength))
        outputStream.write("WAVE".toByteArray())
        outputStream.write("fmt ".toByteArray())
        outputStream.write(intToBytes(16))
        outputStream.write(shortToBytes(1))
        outputStream.write(shortToBytes(channelCount.toShort()))
        outputStream.write(intToBytes(sampleRate))
        // Byte rate; for example, 44100 Hz, 2 channels and 16 bits give 44100*2*2 = 176400, with a
        // block align of 4.
        outputStream.write(intToBytes(sampleRate * channelCount * (bitsPerSample / 8)))
        outputStream.write(shortToBytes((channelCount * (bitsPerSample / 8)).toShort()))
        outputStream.write(shortToBytes(bitsPerSample.toShort()))
        outputStream.write("data".toByteArray())
        outputStream.write(intToBytes(0))
        while (!stopped) {
            while (paused) {
                Thread.sleep(50)
            }
            val pcmSize = mediaExtractor.readSampleData(pcmByteArray, 0)
            if (pcmSize < 0) {
                break
            }
            val currentSampleTime = mediaExtractor.sampleTime
            // Samples after the range end are left out; a sample stamped exactly at the end is
            // still written.
            if (currentSampleTime > endTimeUs) {
                break
            }
            // Counts only PCM bytes, which later become the data chunk size.
            totalSize += pcmSize
            mediaExtractor.advance()
            bufferInfo.size = pcmSize
            bufferInfo.flags = mediaExtractor.sampleFlags
            bufferInfo.offset = 0
            bufferInfo.presentationTimeUs += timeOffsetUs
            outputStream.write(pcmByteArray.array(), 0, pcmSize)
            // Progress is the share of the range reached by the next sample's time; for example,
            // start 2,000,000, end 5,000,000 and next sample 3,500,000 give
            // 1,500,000*100/3,000,000 = 50. It is 100 at stream end or when the range is empty.
            val progress = if (endTimeUs == startTimeUs || mediaExtractor.sampleTime < 0) 100L else ((mediaExtractor.sampleTime - finalStartTime) * 100 / (endTimeUs - startTimeUs))
            handler.post {
                progressCallback?.invoke(progress.toInt())
            }
        }
        outputStream.close()
        // 回填文件头中的长度字段
        val randomAccessFile = RandomAccessFile(file, "rw")
        // Skipping "RIFF" reaches offset 4, where the RIFF size totalSize+36 goes; the write ends
        // at 8, and skipping 32 reaches the data size at 40. For example, totalSize 1000 writes
        // 1036 and 1000.
        randomAccessFile.skipBytes(4)
        randomAccessFile.write(intToBytes(totalSize + fileLength - 8))
        randomAccessFile.skipBytes(32)
        randomAccessFile.write(intToBytes(totalSize))
        randomAccessFile.close()
        mediaExtractor.release()
        handler.post {
            completionCallback?.invoke(true)
        }
    }

    /**
     * 处理MP3格式
     */
    private fun writeMpegFile(file: File, range: IntRange?, durationUs: Long) {
        // MPEG audio frames carry their own headers, so samples are written back to back with no
        // container; the range, skip and progress rules match the WAV path.
        val mediaInfoByteArray = ByteBuffer.allocate(32 * 1024 + 99)
        val bufferInfo = MediaCodec.BufferInfo()

        // 获取当前帧和后一帧的时间戳差值，用于计算时间戳矫正值
        var timeOffsetUs: Long
        mediaExtractor.readSampleData(mediaInfoByteArray, 0)
        val currentPTS = mediaExtractor.sampleTime
        mediaExtractor.advance()
        mediaExtractor.readSampleData(mediaInfoByteArray, 0)
        val nextPTS = mediaExtractor.sampleTime
        timeOffsetUs = Math.abs(nextPTS - currentPTS)
        mediaExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
        var startTimeUs = 0L
        var endTimeUs: Long = durationUs
        if (range != null) {
            startTimeUs = range.first * 1000L
            endTimeUs = range.last * 1000L
        }

        while (true) {
            val currentSampleTime = mediaExtractor.sampleTime
            if (currentSampleTime < 0 || currentSampleTime >= (range?.first?:0) * 1000L) {
                break
            }
            mediaExtractor.advance()
        }
        val finalStartTime = mediaExtractor.sampleTime
        file.parentFile?.let {
            if (!it.exists()) {
                it.mkdirs()
            }
        }
        val outputStream = FileOutputStream(file)
        while (!stopped) {
            while (paused) {
                Thread.sleep(50)
            }
            val pcmSize = mediaExtractor.readSampleData(mediaInfoByteArray, 0)
            if (pcmSize < 0) {
                break
            }
            val currentSampleTime = mediaExtractor.sampleTime
            if (currentSampleTime > endTimeUs) {
                break
            }
            mediaExtractor.advance()
            bufferInfo.size = pcmSize
            bufferInfo.flags = mediaExtractor.sampleFlags
            bufferInfo.offset = 0
            bufferInfo.presentationTimeUs += timeOffsetUs
            outputStream.write(mediaInfoByteArray.array(), 0, pcmSize)
            val progress = if (startTimeUs == endTimeUs || mediaExtractor.sampleTime < 0) 100L else ((mediaExtractor.sampleTime - finalStartTime) * 100 / (endTimeUs - startTimeUs))
            handler.post {
                progressCallback?.invoke(progress.toInt())
            }

        }
        outputStream.close()
        mediaExtractor.release()
        handler.post {
            completionCallback?.invoke(true)
        }
    }


    /**
     * 混流编码音频数据
     */
    private fun muxCompressedAudio(file: File, mediaFormat: MediaFormat, range: IntRange?, durationUs: Long) {
        // The source track's format is passed to addTrack unchanged, so samples are copied without
        // re-encoding.
        val mediaMuxer: MediaMuxer = MediaMuxer(file.absolutePath,MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        var audioTrack: Int
        try {
            audioTrack = mediaMuxer.addTrack(mediaFormat)
        } catch (e: IllegalStateException) {
            CodecLogger.error("AudioTrimmer", "processCompressFormat, mediaFormat: $mediaFormat, e: ${e.message}", null)
            try {
                mediaMuxer.release()
                mediaExtractor.release()
                handler.post {
                    completionCallback?.invoke(false)
                }
            } catch (e: IllegalStateException) {
                CodecLogger.error("AudioTrimmer", "mediaMuxer : ${e.message}", null)
            }
            return
        }
        // start must come after addTrack and before any writeSampleData call.
        mediaMuxer.start()
        // The buffer is sized from the track's maximum input size, so the format must carry that
        // key.
        val mediaInfoByteArray = ByteBuffer.allocate(mediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
        val bufferInfo = MediaCodec.BufferInfo()

        // 获取当前帧和后一帧的时间戳差值，用于计算时间戳矫正值
        var timeOffsetUs: Long
        mediaExtractor.readSampleData(mediaInfoByteArray, 0)
        val currentPTS = mediaExtractor.sampleTime
        mediaExtractor.advance()
        mediaExtractor.readSampleData(mediaInfoByteArray, 0)
        val nextPTS = mediaExtractor.sampleTime
        timeOffsetUs = Math.abs(nextPTS - currentPTS)
        mediaExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)

        var startTimeUs = 0L
        var endTimeUs: Long = durationUs
        if (range != null) {
            startTimeUs = range.first * 1000L
            endTimeUs = range.last * 1000L
        }

        while (true) {
            val currentSampleTime = mediaExtractor.sampleTime
            if (currentSampleTime < 0 || currentSampleTime >= (range?.first?:0) * 1000L) {
                break
            }
            mediaExtractor.advance()
        }
        val finalStartTime = mediaExtractor.sampleTime

        while (!stopped) {
            while (paused) {
                Thread.sleep(50)
            }
            val pcmSize = mediaExtractor.readSampleData(mediaInfoByteArray, 0)
            if (pcmSize < 0) {
                break
            }
            val currentSampleTime = mediaExtractor.sampleTime
            if (currentSampleTime > endTimeUs) {
                break
            }
            // Flags are read before advance, so they describe the sample just read, such as its
            // sync-frame flag.
            bufferInfo.flags = mediaExtractor.sampleFlags
            mediaExtractor.advance()
            bufferInfo.size = pcmSize
            bufferInfo.offset = 0
            // Output timestamps are rebuilt as multiples of the gap between the first two samples,
            // starting at one gap; for example, a 20,000 µs gap gives 20,000, 40,000 and 60,000.
            bufferInfo.presentationTimeUs += timeOffsetUs
            mediaMuxer.writeSampleData(audioTrack,mediaInfoByteArray,bufferInfo)
            val progress = if (startTimeUs == endTimeUs || mediaExtractor.sampleTime < 0) 100L else ((mediaExtractor.sampleTime - finalStartTime) * 100 / (endTimeUs - startTimeUs))
            handler.post {
                progressCallback?.invoke(progress.toInt())
            }
        }
        try {
            // If stop or release throws, the error is logged, the extractor is released and
            // failure is posted.
            mediaMuxer.stop()
            mediaMuxer.release()
            mediaExtractor.release()
            handler.post {
                completionCallback?.invoke(true)
            }
        } catch (e: IllegalStateException) {
            CodecLogger.error("AudioTrimmer", "mediaMuxer : ${e.message}", null)
            mediaExtractor.release()
            handler.post {
                completionCallback?.invoke(false)
            }
        }
    }

    /**
     * Takes effect at the next sample boundary; output files stay open while paused.
     */
    fun pause() {
        paused = true
    }

    fun resume() {
        paused = false
    }

    /**
     * Ends the copy loop at the next sample boundary; the partial output is still finalized.
     */
    fun cancel() {
        stopped = true
    }

    /**
     * Little-endian, as the WAV header needs; for example, 176400 (0x2B110) gives 0x10, 0xB1,
     * 0x02, 0x00.
     */
    private fun intToBytes(value: Int): ByteArray {
        return byteArrayOf(
            (value and 0xFF).toByte(),
            (value shr 8 and 0xFF).toByte(),
            (value shr 16 and 0xFF).toByte(),
            (value shr 24 and 0xFF).toByte()
        )
    }

    /**
     * Low byte first; for example, 16 gives 0x10, 0x00.
     */
    private fun shortToBytes(value: Short): ByteArray {
        return byteArrayOf((value.toInt() and 0xFF).toByte(), (value.toInt() ushr 8 and 0xFF).toByte())
    }

    companion object

}
