/*
 * Reads the pixel size, duration, audio-track presence and single frames of local video files
 * through Android's media APIs. Size and duration lookups take the same path: a missing file
 * returns zero, then the path-keyed cache is checked, then the injected provider if one is set,
 * and only then a MediaMetadataRetriever is opened. Both provider and retriever results are
 * cached, so later calls for the same path never read the file again.
 */
package com.bytedance.heycan.util.media

import android.graphics.Bitmap
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.util.Size
import java.io.File

/**
 * Video 工具
 */
object VideoUtil {

    /**
     * A provider returning null is not cached and lets the lookup fall through to the retriever.
     */
    private var sizeProvider: ((String) -> Size?)? = null
    private var durationProvider: ((String) -> Long?)? = null

    /**
     * Entries are never removed, so they last as long as this singleton.
     */
    private val sizeCache = HashMap<String, Size>()
    private val durationCache = HashMap<String, Long>()

    fun setSizeProvider(provider: (String) -> Size?) {
        sizeProvider = provider
    }

    fun setDurationProvider(provider: (String) -> Long?) {
        durationProvider = provider
    }

    fun getVideoSize(videoPath: String): Size {
        // The zero size for a missing file is not cached, so a file that appears later is still
        // read.
        if (File(videoPath).exists().not()) {
            return Size(0, 0)
        }

        sizeCache[videoPath]?.let {
            return it
        }

        sizeProvider?.invoke(videoPath)?.let {
            sizeCache[videoPath] = it
            return it
        }

        val mmr = openRetriever(videoPath)
        var width = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0
        var height = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0
        val rotation = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toInt() ?: 0
        // Swaps to the displayed orientation: a 1920x1080 stream tagged with rotation 90 gives
        // Size(1080, 1920).
        if (rotation == 90 || rotation == 270) {
            rotation.let {
                width = height.also { height = width }
            }
        }
        mmr.release()
        // A size of zero from absent metadata keys is cached like any other result.
        sizeCache[videoPath] = Size(width, height)
        return Size(width, height)
    }

    fun getDuration(videoPath: String): Long {
        // Durations are in milliseconds, the unit of METADATA_KEY_DURATION.
        if (File(videoPath).exists().not()) {
            return 0L
        }

        durationCache[videoPath]?.let { return it }

        durationProvider?.invoke(videoPath)?.let {
            durationCache[videoPath] = it
            return it
        }

        val mmr = openRetriever(videoPath)
        var duration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLong() ?: 0L
        mmr.release()
        durationCache[videoPath] = duration
        return duration
    }

    fun hasAudioTrack(videoPath: String): Boolean {
        // Neither cached nor checked for file existence; any failure, including a bad data source,
        // is caught and gives false.
        val extractor = MediaExtractor()
        return try {
            var hasAudioTrack = false
            extractor.setDataSource(videoPath)
            val trackCount = extractor.trackCount
            var i = 0
            while (i < trackCount) {
                val format = extractor.getTrackFormat(i)
                val mime = format.getString(MediaFormat.KEY_MIME)
                // Any MIME type containing "audio", such as "audio/mp4a-latm", counts, and the
                // scan stops at the first one found.
                if (mime?.contains("audio") == true) {
                    hasAudioTrack = true
                    break
                }
                i++
            }
            extractor.release()
            hasAudioTrack
        } catch (e: Throwable) {
            extractor.release()
            false
        }
    }

    /** A retriever on the video; one whose setDataSource throws is released before the throw. */
    private fun openRetriever(videoPath: String) = MediaMetadataRetriever().also {
        try { it.setDataSource(videoPath) } catch (e: Exception) { it.release(); throw e }
    }

    /**
     * 获取某一帧视频
     */
    fun getFrameAt(videoPath: String, time: Long): Bitmap? {
        val mmr = openRetriever(videoPath)
        // The time argument is in milliseconds and is turned into the microseconds that
        // getFrameAtTime takes: 1500 becomes 1500000. OPTION_CLOSEST picks the nearest frame,
        // which need not be a sync frame, and the result may be null.
        return mmr.getFrameAtTime(time * 1000, MediaMetadataRetriever.OPTION_CLOSEST)
            .also { mmr.release() }
    }

    fun isAvi(videoPath: String): Boolean {
        // Only all-lowercase or all-uppercase extensions match, so "clip.Avi" gives false.
        return videoPath.endsWith(".avi") || videoPath.endsWith(".AVI")
    }
}
