/*
 * Copies the video track of one file and the audio track of another into a new MP4 without
 * re-encoding, on a background thread. merge() starts the worker and returns at once. Each loop
 * pass reads the current sample from both extractors, writes the one with the earlier timestamp
 * and advances only that extractor, then reports progress. The pause, resume and cancel methods
 * set volatile flags that the worker checks between samples, and pauseLock is the monitor on which
 * a paused worker waits. onFinish receives true on success and false on each failure the code
 * catches.
 */
package com.bytedance.heycan.codec.media

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import com.bytedance.heycan.codec.log.CodecLogger
import java.io.IOException
import java.nio.ByteBuffer
import kotlin.concurrent.thread

/**
 * 使用 MediaExtractor & MediaMuxer 合成 MP4
 */
class VideoAudioMerger {
    companion object

    /**
     * A paused worker waits on this monitor; resume() wakes it.
     */
    @JvmField
    val pauseLock = Object()

    /**
     * This flag is never reset, so once cancel() is called every later merge on this instance also
     * stops at its first loop pass.
     */
    @JvmField
    @Volatile
    var cancelled = false

    @JvmField
    @Volatile
    var paused = false

    /**
     * Both callbacks run on the worker thread, not on the caller's thread.
     */
    fun merge(
        videoPath: String,
        audioPath: String,
        mergeFile: String,
        onProgress: ((Int) -> Unit)?,
        onFinish: ((Boolean) -> Unit)?
    ) {
        thread(name = "com.bytedance.heycan.VideoAudioMerger") {

            var ret = false

            //并行处理音视频，单独用2个 MediaExtractor
            val videoExtractor = MediaExtractor()
            val audioExtractor = MediaExtractor()
            try {
            // An unreadable source ends the merge with onFinish(false).
            try {
                videoExtractor.setDataSource(videoPath)
                audioExtractor.setDataSource(audioPath)
            } catch (e: IOException) {
                onFinish?.invoke(ret)
                return@thread
            }

            // Takes the first track whose MIME type starts with the prefix; -1 means there is no
            // such track.
            val videoTrackIndex = videoExtractor.findTrack("video/")
            val audioTrackIndex = audioExtractor.findTrack("audio/")

            if (videoTrackIndex == -1) {
                onFinish?.invoke(ret)
                return@thread
            }

            if (audioTrackIndex == -1) {
                onFinish?.invoke(ret)
                return@thread
            }

            // Selecting the track makes readSampleData and advance act on that track alone.
            videoExtractor.selectTrack(videoTrackIndex)
            audioExtractor.selectTrack(audioTrackIndex)
            val videoFormat = videoExtractor.getTrackFormat(videoTrackIndex)
            val audioFormat = audioExtractor.getTrackFormat(audioTrackIndex)

            val muxer: MediaMuxer
            try {
                muxer = MediaMuxer(mergeFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
            } catch (e: IOException) {
                onFinish?.invoke(ret)
                return@thread
            }

            // MediaMuxer requires every track to be added before start().
            val writeVideoTrackIndex = muxer.addTrack(videoFormat)
            val writeAudioTrackIndex = muxer.addTrack(audioFormat)

            // Each buffer holds one sample of up to 5 MiB; the audio buffer uses the same size.
            val maxVideoFrame = 5 * 1024 * 1024 //最大1帧 5M
            val videoByteBuffer = ByteBuffer.allocate(maxVideoFrame)
            val audioByteBuffer = ByteBuffer.allocate(maxVideoFrame)

            muxer.start()

            var videoFinish = false //视频是否解析完毕
            var audioFinish = false //音频是否解析完毕
            // Both durations are in microseconds and serve as progress denominators; a zero
            // duration raises ArithmeticException inside the loop's try, which ends the merge with
            // false.
            val videoTimeTotal = videoFormat.getLong(MediaFormat.KEY_DURATION) //视频时长
            val audioTimeTotal = audioFormat.getLong(MediaFormat.KEY_DURATION) //音频时长

            var currentVideoTime: Long
            var currentAudioTime: Long
            try {
            while (true) {
                if (cancelled) {
                    // The muxer is stopped and released before reporting false, so nothing is left
                    // open.
                    stopMuxer(muxer) //阻塞等待停止
                    muxer.release()
                    ret = false
                    onFinish?.invoke(ret)
                    return@thread
                }

                if (paused) {
                    // The flag is checked again under the lock: resume() clears it before
                    // notifying, so a resume that arrives between the two checks cannot leave the
                    // worker waiting forever.
                    synchronized(pauseLock) { if (paused) pauseLock.wait() }
                }

                //每次取采样帧前，都进行一次视频和音频的进度计算
                val videoSize = videoExtractor.readSampleData(videoByteBuffer, 0)
                // readSampleData returns -1 once the extractor has passed its last sample.
                if (videoSize == -1) {
                    videoFinish = true
                }
                currentVideoTime = videoExtractor.sampleTime
                val videoSampleFlags = videoExtractor.sampleFlags


                val audioSize = audioExtractor.readSampleData(audioByteBuffer, 0)
                if (audioSize == -1) {
                    audioFinish = true
                }
                currentAudioTime = audioExtractor.sampleTime
                val audioSampleFlags = audioExtractor.sampleFlags

                //如果音频和视频都已经处理完毕，停止
                if (videoFinish && audioFinish) {
                    val bufferInfo = MediaCodec.BufferInfo()
                    bufferInfo.presentationTimeUs = 0
                    bufferInfo.offset = 0
                    bufferInfo.size = 0
                    bufferInfo.flags = MediaCodec.BUFFER_FLAG_END_OF_STREAM
                    muxer.writeSampleData(writeVideoTrackIndex, videoByteBuffer, bufferInfo)
                    muxer.writeSampleData(writeAudioTrackIndex, audioByteBuffer, bufferInfo)
                    break
                }

                //计算进度
                val videoProgress = ((if (videoFinish) videoTimeTotal else currentVideoTime) * 100 / videoTimeTotal).toInt()
                val audioProgress = ((if (audioFinish) audioTimeTotal else currentAudioTime) * 100 / audioTimeTotal).toInt()
                val progress = (videoProgress + audioProgress) / 2
                CodecLogger.debug(
                    "VideoAudioMerger",
                    "progress: $progress"
                )
                onProgress?.invoke(progress)

                // Once one track is exhausted, each pass copies one sample of the other track
                // until it also ends.
                if (videoFinish) {
                    val bufferInfo = MediaCodec.BufferInfo()
                    bufferInfo.presentationTimeUs = currentAudioTime
                    bufferInfo.offset = 0
                    bufferInfo.size = audioSize
                    bufferInfo.flags = audioSampleFlags
                    muxer.writeSampleData(writeAudioTrackIndex, audioByteBuffer, bufferInfo)
                    audioExtractor.advance()
                    continue
                }

                if (audioFinish) {
                    val bufferInfo = MediaCodec.BufferInfo()
                    bufferInfo.presentationTimeUs = currentVideoTime
                    bufferInfo.offset = 0
                    bufferInfo.size = videoSize
                    bufferInfo.flags = videoSampleFlags
                    muxer.writeSampleData(writeVideoTrackIndex, videoByteBuffer, bufferInfo)
                    videoExtractor.advance()
                    continue
                }


                // Interleaves by timestamp, with video winning ties: video at 33,333 µs and audio
                // at 23,219 µs writes the audio sample. The sample that is not written is read
                // again on the next pass because its extractor was not advanced.
                if (currentVideoTime <= currentAudioTime) {
                    val bufferInfo = MediaCodec.BufferInfo()
                    bufferInfo.presentationTimeUs = currentVideoTime
                    bufferInfo.offset = 0
                    bufferInfo.size = videoSize
                    bufferInfo.flags = videoSampleFlags
                    muxer.writeSampleData(writeVideoTrackIndex, videoByteBuffer, bufferInfo)
                    videoExtractor.advance()
                } else {
                    val bufferInfo = MediaCodec.BufferInfo()
                    bufferInfo.presentationTimeUs = currentAudioTime
                    bufferInfo.offset = 0
                    bufferInfo.size = audioSize
                    bufferInfo.flags = audioSampleFlags
                    muxer.writeSampleData(writeAudioTrackIndex, audioByteBuffer, bufferInfo)
                    audioExtractor.advance()
                }
            }
            stopMuxer(muxer) //阻塞等待停止
            } catch (e: Exception) {
                // A failed read, write or stop ends the merge with onFinish(false).
                try {
                    // The muxer may already be stopped, so the IllegalStateException is ignored
                    // and release() still runs.
                    muxer.stop()
                } catch (ignored: IllegalStateException) {
                }
                muxer.release()
                onFinish?.invoke(false)
                return@thread
            }
            muxer.release()

            ret = true
            onProgress?.invoke(100)
            onFinish?.invoke(ret)
            } finally {
                // The early returns inside the try also pass through here, so both extractors are
                // released on those exits.
                videoExtractor.release()
                audioExtractor.release()
            }
        }
    }

    /**
     * Calls stop() once and rethrows its IllegalStateException, since a failed stop() leaves the
     * muxer stopped and a retry cannot succeed.
     */
    fun stopMuxer(muxer: MediaMuxer) {
        // The body either breaks or throws, so stop() runs exactly once.
        while (true) {
            try {
                muxer.stop()
                break
            } catch (e: IllegalStateException) {
                throw e
            }
        }
    }

    fun MediaExtractor.findTrack(mime: String): Int {
        for (index in 0 until this.trackCount) {
            val trackFormat = this.getTrackFormat(index)
            val curMime = trackFormat.getString(MediaFormat.KEY_MIME)
            // A track with no MIME string counts as no match.
            if (curMime?.startsWith(mime) == true) {
                return index
            }
        }
        return -1
    }

    fun resume() {
        // The flag is cleared before notifying, so the woken worker sees false on its re-check.
        paused = false
        synchronized(pauseLock) { pauseLock.notifyAll() }
    }

    fun pause() {
        // Takes effect at the worker's next loop pass, after the current sample has been written.
        paused = true
    }

    fun cancel() {
        // Takes effect at the next loop pass; a merge still opening its sources runs until it
        // reaches the loop.
        cancelled = true
    }
}
