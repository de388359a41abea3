/*
 * Runs file uploads keyed by file path, building an image or media uploader per path and reporting
 * state and progress to an UploadListener. startUpload reuses the task stored for the path or
 * creates one, starts it, then reports uploading. Uploader callbacks report success with a JSON
 * result or report failure, and both remove the task from the map. Cancel and pause act only on a
 * task still in the map; a path with no task is ignored.
 */
package com.bytedance.heycan.init.biz.upload.publish

import com.bytedance.heycan.publish.upload2.UploadController
import com.bytedance.heycan.publish.upload2.UploadListener
import com.bytedance.heycan.uploader.core.ImageUploader
import com.bytedance.heycan.uploader.core.MediaUploader
import com.bytedance.heycan.uploader.core.Uploader
import com.bytedance.heycan.uploader.type.FileType
import com.bytedance.heycan.util.media.MimeTypes
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

class PublishUploadManager : UploadController {
    /** 上传任务列表 */
    private val uploadTasks = ConcurrentHashMap<String, Uploader>()

    override fun startUpload(filePath: String, listener: UploadListener) {
        // If a task already exists for the path, the listener passed now is not attached; that
        // task's callbacks still go to the listener given when it was created.
        val task = uploadTasks[filePath] ?: createTask(filePath, listener).also {
            uploadTasks[filePath] = it
        }
        task.start()

        listener.onStateChanged(UploadListener.UploadState.STATE_UPLOADING)
    }

    override fun cancelUpload(filePath: String) {
        // The entry stays in the map, so a later startUpload for the same path calls start on this
        // same uploader.
        uploadTasks[filePath]?.close()
    }

    override fun pauseUpload(filePath: String) {
        uploadTasks[filePath]?.stop()
    }

    private fun createTask(
        filePath: String,
        listener: UploadListener
    ): Uploader {
        val mediaType: FileType = detectMediaType(filePath)

        // Only images use ImageUploader; video, audio and any other file go through MediaUploader
        // with the detected type.
        return if (mediaType == FileType.TYPE_IMAGE) {
            ImageUploader.withFilePath(filePath)
                .onSuccess { imageUrl ->
                    listener.onStateChanged(UploadListener.UploadState.STATE_SUCCESS, buildImageResult(imageUrl))
                    // Removing the finished task lets a later startUpload for the same path build
                    // a fresh uploader.
                    removeTask(filePath)
                }
                .onFailed {
                    listener.onStateChanged(UploadListener.UploadState.STATE_FAILED)
                    removeTask(filePath)
                }
                .onProgress {
                    listener.onProgress(it)
                }.createUploader()
        } else {
            MediaUploader.create(filePath)
                .setMediaType(mediaType)
                .setOnSuccess { videoUri, videoId, coverUri ->
                    listener.onStateChanged(UploadListener.UploadState.STATE_SUCCESS, buildVideoResult(videoUri, videoId, coverUri))
                    removeTask(filePath)
                }
                .setOnFailed {
                    listener.onStateChanged(UploadListener.UploadState.STATE_FAILED)
                    removeTask(filePath)
                }
                .setOnProgress {
                    listener.onProgress(it)
                }
                .build()
        }
    }

    /**
     * 判断上传资源的类型
     */
    private fun detectMediaType(filePath: String): FileType {
        // The first matching check wins, in the order video, audio, image; a path matching none
        // becomes TYPE_FILE.
        return when {
            MimeTypes.isVideo(filePath) -> FileType.TYPE_VIDEO
            MimeTypes.isAudio(filePath) -> FileType.TYPE_AUDIO
            MimeTypes.isImage(filePath) -> FileType.TYPE_IMAGE
            else -> FileType.TYPE_FILE
        }
    }

    fun buildVideoResult(videoUrl: String, videoId: String, coverUrl: String?): JSONObject {
        return JSONObject().apply {
            // A null cover is stored as an empty string, so the cover_uri key is always present.
            put("cover_uri", coverUrl ?: "")
            put("video_id", videoId)
            put("uri", videoUrl)
        }
    }

    fun buildImageResult(imageUrl: String): JSONObject {
        return JSONObject().apply {
            put("image_uri", imageUrl)
        }
    }

    fun removeTask(filePath: String) {
        uploadTasks.remove(filePath)
    }
}
