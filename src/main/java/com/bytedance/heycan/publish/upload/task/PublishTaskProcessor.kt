/*
 * Base for the executor factories of the publish pipeline, with helpers that combine a local file
 * and a server JSON response into the info records on TaskData. Most process helpers first check
 * that the file exists and return false if not. They then read local properties such as size or
 * duration, take the server id with optString, and store one record; true means the field was set.
 * processFile skips the existence check and always returns true. The two timeline builders wrap a
 * GIF or video path in a one-track, one-clip Timeline, with the ratio taken from its size and the
 * end capped.
 */
package com.bytedance.heycan.publish.upload.task

import android.util.Size
import com.bytedance.dreamworks.cache.DurationCache
import com.bytedance.dreamworks.timeline.GifClip2
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.dreamworks.timeline.Track2
import com.bytedance.dreamworks.timeline.VideoClip2
import com.bytedance.heycan.executor.ExecutorFactory
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.util.FileMd5
import com.bytedance.heycan.util.media.ImageUtils
import com.bytedance.heycan.util.media.VideoUtil
import org.json.JSONObject
import java.io.File
import kotlin.math.abs
import kotlin.math.ceil
import kotlin.math.min

abstract class PublishTaskProcessor : ExecutorFactory<Media, PublishResult> {

    protected fun processImage(path: String, taskData: TaskData, data: JSONObject): Boolean {
        val srcFile = File(path)
        if (!srcFile.exists()) {
            return false
        }
        // 1. 获取宽高
        val size = ImageUtils.getImageSize(path)
        // optString returns an empty string when the key is absent, so uri is never null.
        val uri = data.optString("image_uri")
        val width = size.width
        val height = size.height
        taskData.imageInfo = TaskData.ImageInfo(uri, width, height)
        return true
    }

    protected fun processImages(path: String, taskData: TaskData, data: JSONObject): Boolean {
        val srcFile = File(path)
        if (!srcFile.exists()) {
            return false
        }
        // 1. 获取宽高
        val size = ImageUtils.getImageSize(path)
        var uri = data.optString("image_uri")
        var width = size.width
        var height = size.height
        // thumbnailInfo gets the same uri, width and height as imageInfo.
        taskData.imageInfo = TaskData.ImageInfo(uri, width, height)
        uri = data.optString("image_uri")
        width = size.width
        height = size.height
        taskData.thumbnailInfo = TaskData.ImageInfo(uri, width, height)
        return true
    }

    protected fun processCover(path: String, taskData: TaskData, data: JSONObject): Boolean {
        val srcFile = File(path)
        if (!srcFile.exists()) {
            return false
        }
        // 1. 获取宽高
        val size = ImageUtils.getImageSize(path)
        val uri = data.optString("image_uri")
        val width = size.width
        val height = size.height
        taskData.coverInfo = TaskData.ImageInfo(uri, width, height)
        return true
    }

    protected fun processVideo(path: String, taskData: TaskData, data: JSONObject): Boolean {
        val srcFile = File(path)
        if (!srcFile.exists()) {
            return false
        }
        // 1. 获取时长
        val duration = VideoUtil.getDuration(path)
        // 2. 获取宽高
        val size = VideoUtil.getVideoSize(path)
        val width = size.width
        val height = size.height
        // Square is tested first: a difference under 100 counts as square whatever the direction.
        // For example, 1080x1000 gives SQUARE, 1920x1080 gives LANDSCAPE and 720x1280 gives
        // PORTRAIT.
        val orientation = when {
            abs(width - height) < 100 -> TaskData.VideoInfo.SQUARE
            width > height -> TaskData.VideoInfo.LANDSCAPE
            else -> TaskData.VideoInfo.PORTRAIT
        }
        taskData.videoInfo = TaskData.VideoInfo(data.optString("video_id"), duration, orientation)
        return true
    }

    protected fun processAudio(path: String, taskData: TaskData, data: JSONObject): Boolean {
        val srcFile = File(path)
        if (!srcFile.exists()) {
            return false
        }
        // 1. 获取时长
        val duration = VideoUtil.getDuration(path)
        // A zero duration counts as failure and leaves audioInfo unset.
        if (duration == 0L) {
            return false
        }
        // The duration is divided by 1000 and rounded up, e.g. 1500 becomes 2 and 1001 becomes 2.
        taskData.audioInfo = TaskData.AudioInfo(data.optString("video_id"), ceil(duration / 1000F).toLong())
        return true
    }

    protected fun processFile(path: String, taskData: TaskData, data: JSONObject): Boolean {
        val file = File(path)
        val uri = data.optString("uri")
        // Length and MD5 are read from the file at path, with no existence check first.
        val length = file.length()
        val md5 = FileMd5.computeMd5(file)
        taskData.fileInfo = TaskData.FileInfo(uri, length, md5)
        return true
    }

    protected fun createTimeline(framePath: String): Timeline {
        // 1. 获取宽高
        val size = ImageUtils.getImageSize(framePath)
        val timeline = Timeline()
        // Width over height, e.g. 1920x1080 gives about 1.78.
        timeline.ratio = size.width.toFloat() / size.height.toFloat()
        // Caps the GIF timeline at 5000: a duration of 8000 gives 5000, and 3000 stays 3000.
        timeline.end = min(5000, DurationCache.getDuration(framePath).toInt())
        val tracks = timeline.tracks
        val videoTrack = Track2()
        val clips = videoTrack.clips
        val gifClip = GifClip2()
        gifClip.path = framePath
        clips.add(gifClip)
        tracks.add(videoTrack)
        return timeline
    }

    protected fun createTimelineLimited(framePath: String, duration: Int): Timeline {
        // 1. 获取宽高
        val size = VideoUtil.getVideoSize(framePath)
        val timeline = Timeline()
        timeline.ratio = size.width.toFloat() / size.height.toFloat()
        // Caps the end at the caller's duration, or the video's own length if that is shorter.
        timeline.end = min(duration, VideoUtil.getDuration(framePath).toInt())
        val tracks = timeline.tracks
        val videoTrack = Track2()
        val clips = videoTrack.clips
        val videoClip = VideoClip2()
        videoClip.path = framePath
        clips.add(videoClip)
        tracks.add(videoTrack)
        return timeline
    }

    companion object
}
