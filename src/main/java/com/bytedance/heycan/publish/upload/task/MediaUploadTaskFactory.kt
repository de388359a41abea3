/*
 * Turns one media item into a chain of steps that edits or converts its file where needed, uploads
 * the results and then publishes. createExecutor picks a builder by the media's concrete type, and
 * each builder may first set media.metadata to a timeline, then names output files under the app's
 * filesDir "/upload_temp/" after media.key. The steps are passed to SyncTaskExecutor in data-flow
 * order: an edit step is handed an output path that a later upload step reads. Upload results go
 * to the process* handlers inherited from PublishTaskProcessor, chosen by what was uploaded.
 */
package com.bytedance.heycan.publish.upload.task

import com.bytedance.heycan.publish.data.Audio
import com.bytedance.heycan.publish.data.Image
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.data.Sticker
import com.bytedance.heycan.publish.data.TextTemplate
import com.bytedance.heycan.publish.data.Video
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.upload.task.executor.AudioTrimmingTaskExecutor
import com.bytedance.heycan.publish.upload.task.executor.MergeVideoTaskExecutor
import com.bytedance.heycan.publish.upload.task.executor.PublishTaskExecutor
import com.bytedance.heycan.publish.upload.task.executor.StickerEditTaskExecutor
import com.bytedance.heycan.publish.upload.task.executor.UploadTaskExecutor
import com.bytedance.heycan.publish.upload.task.executor.VideoCoverUploadExecutor
import com.bytedance.heycan.publish.upload.task.executor.VideoEditTaskExecutor
import com.bytedance.heycan.executor.BaseTaskExecutor
import com.bytedance.heycan.executor.SyncTaskExecutor
import com.bytedance.heycan.util.media.MimeTypes
import com.bytedance.heycan.util.media.VideoUtil

/**
 * Declares no fields of its own; what the builders change is media.metadata and the temporary
 * files that the steps are given.
 */
object MediaUploadTaskFactory : PublishTaskProcessor() {

    override fun createExecutor(taskData: com.bytedance.heycan.task.TaskData<Media, PublishResult>): BaseTaskExecutor {
        // The parameter is the generic task TaskData type, but the builders need this package's
        // TaskData, so any other implementation is rejected here; the check also smart-casts
        // taskData for the calls below.
        if (!(taskData is TaskData)) {
            throw IllegalArgumentException("The taskData is not the type of TaskData.")
        }

        val media = taskData.data
        // Any media that matches none of these five types throws a RuntimeException that names
        // media.type.
        return when (media) {
            is Sticker -> {
                createPathTask(media.path, media, taskData)
            }
            is Video -> {
                createVideoTask(media, taskData, media.path)
            }
            is Audio -> {
                createAudioTask(media, taskData)
            }
            is TextTemplate -> {
                createTextTemplateTask(media.path, taskData, media)
            }
            is Image -> {
                createImageTask(media.path, taskData)
            }
            else -> throw RuntimeException("type is invalid: " + media.type)
        }
    }

    /**
     * Branches on the source file itself: a video source becomes an animated sticker rendered at
     * 280, a gif is re-rendered at 720, and any other file is treated as an image.
     */
    fun createPathTask(sourcePath: String, media: Media, taskData: TaskData): BaseTaskExecutor {
        if (MimeTypes.isVideo(sourcePath)) {
            // gif路径
            val gifPath : String = PublishConfig.application.filesDir.getAbsolutePath() + "/upload_temp/" + media.key + ".gif"
            // An 8000 ms clip with no timeline gets one here, limited to 5000 ms, so it takes the
            // edit branch below; a 3000 ms clip keeps a null timeline and goes to the else branch.
            if (media.metadata == null && VideoUtil.getDuration(sourcePath) > 5 * 1000) {
                media.metadata = createTimelineLimited(sourcePath, 5 * 1000)
            }
            val syncTaskExecutor: SyncTaskExecutor
            // The cut video is written to editedVideoPath and uploaded from there, so
            // VideoEditTaskExecutor has to come before that upload.
            if (media.metadata != null) {
                val editedVideoPath : String = PublishConfig.application.filesDir.getAbsolutePath() + "/upload_temp/" + media.key + ".mp4"
                syncTaskExecutor = SyncTaskExecutor(
                    VideoEditTaskExecutor(taskData, editedVideoPath),
                    StickerEditTaskExecutor(true, 280, taskData, gifPath),
                    UploadTaskExecutor(editedVideoPath) { result ->
                        processVideo(editedVideoPath, taskData, result)
                    },
                    UploadTaskExecutor(gifPath) { result ->
                        processImage(gifPath, taskData, result)
                    },
                    PublishTaskExecutor(taskData),
                )
            } else {
                // This branch is reached only for clips of 5000 ms or less without a timeline. A
                // limited timeline is still assigned before the chain is built, but the source
                // video is uploaded without being cut.
                media.metadata = createTimelineLimited(sourcePath, 5 * 1000)
                syncTaskExecutor = SyncTaskExecutor(
                    StickerEditTaskExecutor(true, 280, taskData, gifPath),
                    UploadTaskExecutor(sourcePath) { result -> processVideo(sourcePath, taskData, result) },
                    UploadTaskExecutor(gifPath) { result ->
                        processImage(gifPath, taskData, result)
                    },
                    PublishTaskExecutor(taskData),
                )
            }
            return syncTaskExecutor
        } else if (MimeTypes.isGif(sourcePath)) {
            // Uses the same key-based gif name as the video branch.
            val filePath = PublishConfig.application.filesDir.getAbsolutePath() + "/upload_temp/" + media.key + ".gif"
            // An existing timeline is kept, and a new one is created only when none is set.
            if (media.metadata == null) {
                media.metadata = createTimeline(sourcePath)
            }
            return SyncTaskExecutor(
                StickerEditTaskExecutor(true, 720, taskData, filePath),
                UploadTaskExecutor(filePath) { result ->
                    processImages(filePath, taskData, result)
                },
                PublishTaskExecutor(taskData),
            )
        } else {
            // The timeline length decides the output: begin 0 and end 0 give a duration of 0, so a
            // static png is written with the animated flag false; begin 0 and end 1000 give a gif.
            // A negative duration also produces a png.
            if (media.metadata != null) {
                val begin = media.metadata!!.begin
                val end = media.metadata!!.end
                val duration = end - begin
                var filePath = ""
                // 大于0帧的是动态贴纸，输出格式是gif
                if (duration > 0) {
                    // gif路径
                    filePath = PublishConfig.application.filesDir.getAbsolutePath() + "/upload_temp/" + media.key + ".gif"
                } else {
                    // 静态贴纸
                    // png路径
                    filePath = PublishConfig.application.filesDir.getAbsolutePath() + "/upload_temp/" + media.key + ".png"
                }
                return SyncTaskExecutor(
                    StickerEditTaskExecutor(duration > 0, 720, taskData, filePath),
                    UploadTaskExecutor(filePath) { result ->
                        processImages(filePath, taskData, result)
                    },
                    PublishTaskExecutor(taskData),
                )
            }

            // With no timeline, the image is uploaded as it is.
            return createImageTask(sourcePath, taskData)
        }
    }

    /**
     * createEditTask only builds a chain and runs nothing itself; every branch that calls it has
     * already set media.metadata.
     */
    fun createVideoTask(media: Video, taskData: TaskData, sourcePath: String): BaseTaskExecutor {
        // 时间线确定后的视频编辑、上传流程
        val createEditTask = {
            if (VideoUtil.hasAudioTrack(media.path) && !VideoUtil.isAvi(media.path)) {
                // Three files are used in turn: the cut video, audio trimmed from the original
                // media.path, and their merge at newPath, which is the one uploaded.
                val tempVideoPath = PublishConfig.application.filesDir.getAbsolutePath() + "/upload_temp/" + media.key + "_temp.mp4"
                val tempAudioPath = PublishConfig.application.filesDir.getAbsolutePath() + "/upload_temp/" + media.key + "_temp.mp3"
                val newPath = PublishConfig.application.filesDir.getAbsolutePath() + "/upload_temp/" + media.key + ".mp4"
                // 1. 视频裁剪
                // 2. 截取音频
                // 3. 合并视频和音频
                // 4. 上传
                // 5. 视频封面上传
                // 6. 发布
                SyncTaskExecutor(
                    VideoEditTaskExecutor(taskData, tempVideoPath),
                    AudioTrimmingTaskExecutor(taskData, media.path, tempAudioPath),
                    MergeVideoTaskExecutor(taskData, tempVideoPath, tempAudioPath, newPath),
                    UploadTaskExecutor(newPath) { result -> processVideo(newPath, taskData, result) },
                    VideoCoverUploadExecutor(media) { result ->
                        processCover(
                            if (media.thumbPath.isEmpty()) PublishConfig.application.filesDir.getAbsolutePath() + "/upload_temp/" + media.key + ".jpg" else media.thumbPath,
                            taskData,
                            result,
                        )
                    },
                    PublishTaskExecutor(taskData),
                )
            } else {
                // With no audio track, or for an AVI file, the edit step writes the final mp4
                // directly to newPath.
                val newPath = PublishConfig.application.filesDir.getAbsolutePath() + "/upload_temp/" + media.key + ".mp4"
                // 无需处理音频，裁剪后直接上传
                SyncTaskExecutor(
                    VideoEditTaskExecutor(taskData, newPath),
                    UploadTaskExecutor(newPath) { result -> processVideo(newPath, taskData, result) },
                    VideoCoverUploadExecutor(media) { result ->
                        processCover(
                            if (media.thumbPath.isEmpty()) PublishConfig.application.filesDir.getAbsolutePath() + "/upload_temp/" + media.key + ".jpg" else media.thumbPath,
                            taskData,
                            result,
                        )
                    },
                    PublishTaskExecutor(taskData),
                )
            }
        }
        // A timeline the caller already set always leads to the edit chain, whatever the duration.
        if (media.metadata != null) {
            return createEditTask()
        } else if (VideoUtil.getDuration(sourcePath) > 5 * 60 * 1000) {
            // 5分钟截取
            media.metadata = createTimelineLimited(sourcePath, 5 * 60 * 1000)
            return createEditTask()
        } else {
            // avi格式转码为mp4
            if (VideoUtil.isAvi(sourcePath)) {
                // An AVI of 5 minutes or less gets a timeline that spans its whole duration, so it
                // still passes through the edit step and comes out as key.mp4.
                media.metadata = createTimelineLimited(sourcePath, VideoUtil.getDuration(sourcePath).toInt())
                return createEditTask()
            } else {
                // No VideoEditTaskExecutor here: sourcePath is read directly by the upload step.
                return SyncTaskExecutor(
                    UploadTaskExecutor(sourcePath) { result ->
                        processVideo(sourcePath, taskData, result)
                    },
                    VideoCoverUploadExecutor(media) { result ->
                        processCover(
                            if (media.thumbPath.isEmpty()) PublishConfig.application.filesDir.getAbsolutePath() + "/upload_temp/" + media.key + ".jpg" else media.thumbPath,
                            taskData,
                            result,
                        )
                    },
                    PublishTaskExecutor(taskData),
                )
            }
        }
    }

    fun createAudioTask(
        media: Media,
        taskData: TaskData,
    ): SyncTaskExecutor {
        // The mp3 extension is fixed whatever the source format is, and the file is named only by
        // media.key.
        val newPath: String = PublishConfig.application.filesDir.getAbsolutePath() + "/upload_temp/" + media.key + ".mp3"
        // 1. 音频裁剪并上传
        // 2. 发布
        // The trimmed mp3 at newPath is the file the upload step reads, so trimming is listed
        // first.
        return SyncTaskExecutor(
            AudioTrimmingTaskExecutor(taskData, media.path, newPath),
            UploadTaskExecutor(newPath) { result -> processAudio(newPath, taskData, result) },
            PublishTaskExecutor(taskData),
        )
    }

    fun createTextTemplateTask(
        sourcePath: String,
        taskData: TaskData,
        media: TextTemplate,
    ): BaseTaskExecutor {
        // 模板，需要同时上传文件和封面
        return SyncTaskExecutor(
            UploadTaskExecutor(sourcePath) { result -> processFile(sourcePath, taskData, result) },
            UploadTaskExecutor(media.thumbPath) { result -> processImage(media.thumbPath, taskData, result) },
            PublishTaskExecutor(taskData),
        )
    }

    /**
     * Reached from createExecutor for Image media and from createPathTask's last branch; its
     * upload result goes to processImages, the same handler used for gif and sticker outputs.
     */
    fun createImageTask(
        sourcePath: String,
        taskData: TaskData,
    ): BaseTaskExecutor {
        // 1. 图片上传
        // 2. 发布
        // Also used for stickers that are neither video nor gif and have no timeline. The file at
        // sourcePath is uploaded unchanged.
        return SyncTaskExecutor(
            UploadTaskExecutor(sourcePath) { result -> processImages(sourcePath, taskData, result) },
            PublishTaskExecutor(taskData),
        )
    }
}
