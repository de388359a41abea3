/*
 * Copies the first audio track of a video file, sample by sample, into a new MPEG-4 file in the
 * extract-audio directory, and describes that file as an Audio. The constructor opens the source
 * in MediaExtractor. extractAudio then trims the path and name, picks the track, names the output
 * through AudioDirs, muxes with MediaMuxer and releases both. Because the extractor is released at
 * the end, one instance serves one completed extraction.
 */
package com.bytedance.heycan.mediaselector.audio.extract.extractor

import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import com.bytedance.heycan.diff.getGb18030Length
import com.bytedance.heycan.mediaselector.audio.Audio
import com.bytedance.heycan.mediaselector.audio.c.AudioDirs
import java.io.File
import java.net.URLEncoder
import java.nio.ByteBuffer

/**
 * 音频提取器，从视频中提取音频
 */
class AudioExtractor(
    /**
     * application context
     */
    private val context: Context,
    /**
     * 来源视频的路径
     */
    private val videoPath: String,
    /**
     * 音频时长
     */
    private val duration: Long
) {

    /**
     * 音频提取器
     */
    private val extractor = MediaExtractor()

    /**
     * 最大的视频路径长度
     */
    private val maxVideoLength = 60

    /**
     * 视频路径：xxx
     * 视频名称：yyy.mp4，去除后缀得到 yyy
     * 音频路径：ExtractAudioDir + yyy.xxx
     */
    init {
        // The source is opened as soon as the object is built, before extractAudio checks that the
        // file exists.
        extractor.setDataSource(videoPath)
    }

    /**
     * 抽离音频
     */
    fun extractAudio(): Audio? {
        val videoFile = File(videoPath)
        // 输入文件不存在
        if (!videoFile.exists()) {
            return null
        }

        // 避免路径长度太长
        var currPath = videoPath.substringBeforeLast("")
        // Drops one trailing character at a time until getGb18030Length reports at most
        // maxVideoLength. The trimmed path is embedded in the output file name and stored as the
        // result's videoPath.
        while (currPath.getGb18030Length() > maxVideoLength) {
            currPath = currPath.substring(0, currPath.length - 1)
        }

        var currName = videoFile.nameWithoutExtension
        // The base name is trimmed the same way, with a fixed limit of 40.
        while (currName.getGb18030Length() > 40) {
            currName = currName.substring(0, currName.length - 1)
        }

        // 音频输出路径
        var audioPath: String? = null
        // 音频输出名称
        var audioName: String? = null

        // 定位声音轨道
        var index = -1
        var format: MediaFormat? = null
        val trackCount = extractor.trackCount
        // Takes the first track whose MIME type contains "audio" and ignores any later audio
        // tracks. For example, with tracks video/avc then audio/mp4a-latm, index becomes 1.
        for (i in 0 until trackCount) {
            val trackFormat = extractor.getTrackFormat(i)
            val mime = trackFormat.getString(MediaFormat.KEY_MIME)
            if (mime?.contains("audio") == true) {
                index = i
                format = trackFormat
                break
            }
        }
        // 没有音频轨道，提前返回
        if (index == -1 || format == null) {
            return null
        }

        // 选择音频轨道
        extractor.selectTrack(index)

        // 创建 MediaMuxer
        audioPath = AudioDirs.createUniqueAudioFile(
            context,
            "$currName.${URLEncoder.encode(currPath, "UTF-8")}",
            "mp3",
            AudioDirs.getExtractAudioDir(context)?:return null
        )?.absolutePath

        audioName = currName

        val muxer = MediaMuxer(audioPath?:return null, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        val id = muxer.addTrack(format)
        muxer.start()

        // 写入音频轨道到 mp4 文件
        val byteBuffer = ByteBuffer.allocate(format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE))
        val bufferInfo = MediaCodec.BufferInfo()
        var sampleSize: Int
        // The first two samples are read only to measure the gap between their timestamps. Each
        // later write stamps presentationTimeUs as a running multiple of that gap, starting from
        // the BufferInfo default of 0. For example, a 23000 µs gap gives 23000, 46000, 69000 and
        // so on.
        val sampleTime = extractor.run {
            readSampleData(byteBuffer, 0)
            sampleTime
        }
        extractor.advance()
        extractor.readSampleData(byteBuffer, 0)
        val secondTime = extractor.sampleTime
        val deltaTime = Math.abs(secondTime - sampleTime)

        while (true) {
            sampleSize = extractor.readSampleData(byteBuffer, 0)
            // readSampleData returns a negative size once the selected track has no more samples,
            // which ends the copy.
            if (sampleSize < 0) {
                break
            }
            extractor.advance()
            bufferInfo.size = sampleSize
            bufferInfo.flags = extractor.sampleFlags
            bufferInfo.offset = 0
            bufferInfo.presentationTimeUs += deltaTime
            muxer.writeSampleData(id, byteBuffer, bufferInfo)
        }

        // 资源回收
        muxer.stop()
        muxer.release()
        extractor.release()

        // The duration is the value passed to the constructor and is not measured from the track.
        // Both names are the trimmed base name.
        return Audio().also {
            it.displayName = audioName
            it.audioName = audioName
            it.duration = duration
            it.filePath = audioPath
            it.addedTime = System.currentTimeMillis()
            it.mimeType = "audio/mpeg"
            it.videoPath = currPath
        }
    }

}
