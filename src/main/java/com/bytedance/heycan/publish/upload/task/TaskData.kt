/*
 * Publish task record extending the generic TaskData with the results that PublishTaskProcessor
 * helpers fill in. These are image, thumbnail, cover, audio, video and file info, each null until
 * its helper succeeds, plus ready, checked and tag flags.
 */
package com.bytedance.heycan.publish.upload.task

import com.bytedance.heycan.publish.data.Media

class TaskData(taskType: Int, data: Media): com.bytedance.heycan.task.TaskData<Media, PublishResult>(taskType, data) {

    var ready: Boolean = false

    var imageInfo: ImageInfo? = null

    var thumbnailInfo: ImageInfo? = null

    var audioInfo: AudioInfo? = null

    var videoInfo: VideoInfo? = null

    var coverInfo: ImageInfo? = null

    var fileInfo: FileInfo? = null

    var checked = false

    var tag: String = ""

    class ImageInfo(val uri: String, val width: Int, val height: Int)

    class AudioInfo(val audioId: String, val duration: Long)

    /**
     * orientation holds one of the constants below, chosen by processVideo from width and height.
     */
    class VideoInfo(val videoId: String, val duration: Long, val orientation: Int) {
        companion object {
            const val LANDSCAPE = 1
            const val PORTRAIT = 2
            const val SQUARE = 3
        }
    }

    class FileInfo(val uri: String, val length: Long, val md5: String)

    /**
     * Prints the media and state held by the base class.
     */
    override fun toString(): String {
        return "TaskData(media: ${data}, state: ${state})"
    }
}
