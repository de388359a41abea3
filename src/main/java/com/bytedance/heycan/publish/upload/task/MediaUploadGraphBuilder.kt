/*
 * Turns one media item into a dependency graph of executors that prepares, uploads and then
 * publishes it. createExecutor checks that the task data is this package's TaskData and picks a
 * builder by the concrete Media subtype. Each builder links edit, trim or merge executors to
 * upload executors with dependsOn, and ends with a PublishTaskExecutor that depends on every
 * upload in that graph. Intermediate files go under upload_temp in the app's files directory,
 * named from media.key, and each upload callback passes its result and path to a process* method
 * of PublishTaskProcessor. Some builders set media.metadata before wiring the graph, so that write
 * happens before any executor in it exists.
 */
package com.bytedance.heycan.publish.upload.task

import com.bytedance.heycan.executor.BaseTaskExecutor
import com.bytedance.heycan.executor.ExecutorGraph
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.data.Audio
import com.bytedance.heycan.publish.data.Image
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.data.Sticker
import com.bytedance.heycan.publish.data.TextTemplate
import com.bytedance.heycan.publish.data.Video
import com.bytedance.heycan.publish.upload.task.executor.AudioTrimmingTaskExecutor
import com.bytedance.heycan.publish.upload.task.executor.MergeVideoTaskExecutor
import com.bytedance.heycan.publish.upload.task.executor.PublishTaskExecutor
import com.bytedance.heycan.publish.upload.task.executor.StickerEditTaskExecutor
import com.bytedance.heycan.publish.upload.task.executor.UploadTaskExecutor
import com.bytedance.heycan.publish.upload.task.executor.VideoCoverUploadExecutor
import com.bytedance.heycan.publish.upload.task.executor.VideoEditTaskExecutor
import com.bytedance.heycan.util.media.MimeTypes
import com.bytedance.heycan.util.media.VideoUtil

object MediaUploadGraphBuilder : PublishTaskProcessor() {

    override fun createExecutor(taskData: com.bytedance.heycan.task.TaskData<Media, PublishResult>): BaseTaskExecutor {
        // The builders take this package's TaskData rather than the generic one, so any other
        // implementation is rejected here; after this check the smart cast lets taskData be passed
        // straight to them.
        if (taskData !is com.bytedance.heycan.publish.upload.task.TaskData) {
            throw IllegalArgumentException("The taskData is not the type of TaskData.")
        }
        // type is read only for the error message in the else branch.
        val (path, type) = with(taskData.data) {
            Pair(this.path, this.type)
        }
        // Branches are tried in order, so a subtype listed before Image that is also an Image
        // takes its own builder instead of the plain image upload.
        return when (taskData.data) {
            is Sticker -> {
                buildAnimatedImageTask(path, taskData.data, taskData)
            }
            is Video -> {
                buildVideoTask(taskData.data, taskData, path)
            }
            is Audio -> {
                buildAudioTask(taskData.data, taskData)
            }
            is TextTemplate -> {
                buildTextTemplateTask(path, taskData, taskData.data)
            }
            is Image -> {
                // image plain upload
                buildPlainImageTask(path, taskData)
            }
            else -> {
                throw RuntimeException("type is invalid: $type")
            }
        }
    }

    /**
     * Picks the pipeline by the file at path: video sources, GIF sources, or anything else, where
     * the timeline in media.metadata decides whether an edit step is needed.
     */
    fun buildAnimatedImageTask(
        path: String,
        media: Media,
        taskData: TaskData
    ): BaseTaskExecutor {
        return if (MimeTypes.isVideo(path)) {
            val outputPath =
                PublishConfig.application.filesDir.absolutePath + "/upload_temp/${media.key}.gif"
            // A video longer than 5000 with no timeline gets one limited to 5000. For example, an
            // 8000 video gets a timeline and takes the cut branch below, while a 3000 video keeps
            // a null timeline and takes the else branch.
            if (media.metadata == null) {
                if (VideoUtil.getDuration(path) > 5000) {
                    media.metadata = createTimelineLimited(path, 5000)
                }
            }
            if (media.metadata != null) {
                // 视频贴纸需要转成动态贴纸
                val videoPath =
                    PublishConfig.application.filesDir.absolutePath + "/upload_temp/${media.key}.mp4"
                // The cut writes videoPath, which both the GIF edit and the MP4 upload read, so
                // both depend on cutVideo and can then run side by side.
                val cutVideo = VideoEditTaskExecutor(taskData, videoPath)
                // The first argument is true here, as it is at the call below where it equals
                // duration > 0, so the sticker edit always produces the animated .gif at
                // outputPath.
                val editTask = StickerEditTaskExecutor(true, 280, taskData, outputPath)
                val uploadVideoTask = UploadTaskExecutor(videoPath) { result ->
                    processVideo(videoPath, taskData, result)
                }
                val uploadGifTask = UploadTaskExecutor(outputPath) { result ->
                    processImage(outputPath, taskData, result)
                }
                val publishTask = PublishTaskExecutor(taskData)
                ExecutorGraph(
                    cutVideo,
                    editTask.dependsOn(cutVideo),
                    uploadVideoTask.dependsOn(cutVideo),
                    uploadGifTask.dependsOn(editTask),
                    publishTask.dependsOn(uploadGifTask, uploadVideoTask),
                )
            } else {
                // 视频贴纸需要转成动态贴纸
                media.metadata = createTimelineLimited(path, 5000)
                // A timeline limited to 5000 is still set first, so the edit has a range, and the
                // source file is uploaded without cutting.
                val editTask = StickerEditTaskExecutor(true, 280, taskData, outputPath)
                val uploadVideoTask = UploadTaskExecutor(path) { result ->
                    processVideo(path, taskData, result)
                }
                val uploadGifTask = UploadTaskExecutor(outputPath) { result ->
                    processImage(outputPath, taskData, result)
                }
                val publishTask = PublishTaskExecutor(taskData)
                // editTask and uploadVideoTask have no dependencies and may start together;
                // publish waits for both uploads.
                ExecutorGraph(
                    editTask,
                    uploadVideoTask,
                    uploadGifTask.dependsOn(editTask),
                    publishTask.dependsOn(uploadGifTask, uploadVideoTask),
                )
            }
        } else if (MimeTypes.isGif(path)) {

            val outputPath =
                PublishConfig.application.filesDir.absolutePath + "/upload_temp/${media.key}.gif"
            // 已经是gif图片，有选中内容的需要剪切后再上传，否则直接上传
            val publishTask = PublishTaskExecutor(taskData)
            // With no selected range the GIF is uploaded as it is, with no edit step.
            if (media.metadata == null) {
                val uploadGifTask = UploadTaskExecutor(path) { result ->
                    processImages(path, taskData, result)
                }
                ExecutorGraph(
                    uploadGifTask,
                    publishTask.dependsOn(uploadGifTask),
                )
            } else {
                // With a timeline the GIF is edited into a new file under upload_temp, and that
                // file is uploaded instead of the source.
                val cutGif = StickerEditTaskExecutor(true, 4096, taskData, outputPath)
                val uploadGifTask = UploadTaskExecutor(outputPath) { result ->
                    processImages(outputPath, taskData, result)
                }
                ExecutorGraph(
                    cutGif,
                    uploadGifTask.dependsOn(cutGif),
                    publishTask.dependsOn(uploadGifTask),
                )
            }

        } else {
            val timeline = media.metadata
            if (timeline != null) {
                // For example, begin 0 and end 2000 give 2000, so the output is a .gif and the
                // edit is animated; equal begin and end give 0, and a negative result also falls
                // to the .png path.
                val duration = timeline.end - timeline.begin
                val outputPath = if (duration > 0) {
                    // 判断时长，大于0输出gif否则png
                    PublishConfig.application.filesDir.absolutePath + "/upload_temp/${media.key}.gif"
                } else {
                    PublishConfig.application.filesDir.absolutePath + "/upload_temp/${media.key}.png"
                }

                val editImageTask =
                    StickerEditTaskExecutor(duration > 0, 720, taskData, outputPath)
                val uploadTask = UploadTaskExecutor(outputPath) { result ->
                    processImages(outputPath, taskData, result)
                }
                val publishTask =  PublishTaskExecutor(taskData)
                ExecutorGraph(
                    editImageTask,
                    uploadTask.dependsOn(editImageTask),
                    publishTask.dependsOn(uploadTask),
                )
            } else {
                // 静态贴纸直接上传
                buildPlainImageTask(path, taskData)
            }
        }
    }

    fun buildVideoTask(
        media: Video,
        taskData: TaskData,
        path: String
    ): BaseTaskExecutor {
        // Kept as a lambda so the graph is built only after the code below has settled
        // media.metadata, which the edit executors receive through taskData.
        val supplier: () -> BaseTaskExecutor = {
            if (VideoUtil.hasAudioTrack(media.path) && !VideoUtil.isAvi(media.path)) {
                // With an audio track (and not AVI), the video is cut to a temp MP4 while the
                // audio is trimmed from the source to a temp MP3; the merge waits on both and
                // writes savePath, which is the file uploaded.
                val tempVideoPath =
                    PublishConfig.application.filesDir.absolutePath + "/upload_temp/${media.key}_temp.mp4"
                val tempAudioPath =
                    PublishConfig.application.filesDir.absolutePath + "/upload_temp/${media.key}_temp.mp3"
                val savePath =
                    PublishConfig.application.filesDir.absolutePath + "/upload_temp/${media.key}.mp4"
                val cutVideoTask = VideoEditTaskExecutor(taskData, tempVideoPath)
                val extractAudioTask =
                    AudioTrimmingTaskExecutor(taskData, media.path, tempAudioPath)
                // 优先取编辑的封面，如果封面为空，取临时目录下的封面图
                val uploadCoverTask = VideoCoverUploadExecutor(media) { result ->
                    val coverPath = media.thumbPath.ifEmpty {
                        // The fallback is chosen inside the callback, so thumbPath is read when
                        // the cover result arrives, not when the graph is built.
                        PublishConfig.application.filesDir.absolutePath + "/upload_temp/${media.key}.jpg"
                    }
                    processCover(coverPath, taskData, result)
                }
                val mergeVideoTask =
                    MergeVideoTaskExecutor(taskData, tempVideoPath, tempAudioPath, savePath)
                val uploadTask = UploadTaskExecutor(savePath) { result ->
                    processVideo(savePath, taskData, result)
                }
                val publishTask = PublishTaskExecutor(taskData)
                // The cover upload depends only on the cut, so it can run during the audio trim
                // and merge; publish needs both the cover and the merged video.
                ExecutorGraph(
                    cutVideoTask,
                    extractAudioTask,
                    uploadCoverTask.dependsOn(cutVideoTask),
                    mergeVideoTask.dependsOn(cutVideoTask, extractAudioTask),
                    uploadTask.dependsOn(mergeVideoTask),
                    publishTask.dependsOn(uploadCoverTask, uploadTask)
                )
            } else {
                // Without an audio track, or for AVI, the cut writes savePath directly and there
                // is no merge step.
                val savePath =
                    PublishConfig.application.filesDir.absolutePath + "/upload_temp/${media.key}.mp4"
                val cutVideoTask = VideoEditTaskExecutor(taskData, savePath)
                val uploadTask = UploadTaskExecutor(savePath) { result ->
                    processVideo(savePath, taskData, result)
                }
                val uploadCoverTask = VideoCoverUploadExecutor(media) { result ->
                    val coverPath = media.thumbPath.ifEmpty {
                        PublishConfig.application.filesDir.absolutePath + "/upload_temp/${media.key}.jpg"
                    }
                    processCover(coverPath, taskData, result)
                }
                val publishTask = PublishTaskExecutor(taskData)
                ExecutorGraph(
                    cutVideoTask,
                    uploadTask.dependsOn(cutVideoTask),
                    uploadCoverTask.dependsOn(cutVideoTask),
                    publishTask.dependsOn(uploadTask, uploadCoverTask)
                )
            }
        }
        // Routing: an existing timeline builds the edit graph at once; a video over 300000 gets a
        // timeline limited to 300000 (e.g. a 420000 video is cut); an AVI gets a timeline of its
        // full duration so it is still edited; any other video is uploaded untouched.
        return if (media.metadata != null) {
            supplier()
        } else {
            if (VideoUtil.getDuration(path) > 300000) {
                // 超过5分钟视频进行裁剪
                media.metadata = createTimelineLimited(path, 300000)
                supplier()
            } else {
                // An AVI sent to the supplier takes its non-merge branch, because the supplier
                // checks isAvi as well.
                if (VideoUtil.isAvi(path)) {
                    // AVI 视频按完整时长走编辑流程
                    media.metadata = createTimelineLimited(
                        path,
                        VideoUtil.getDuration(path).toInt()
                    )
                    supplier()
                } else {
                    // 无需编辑的视频直接上传即可
                    val uploadVideoTask = UploadTaskExecutor(path) { result ->
                        processVideo(path, taskData, result)
                    }
                    // With no edit step, the video and cover uploads both have no dependencies and
                    // start together.
                    val uploadCoverTask = VideoCoverUploadExecutor(media) { result ->
                        val coverPath = media.thumbPath.ifEmpty {
                            PublishConfig.application.filesDir.absolutePath + "/upload_temp/${media.key}.jpg"
                        }
                        processCover(coverPath, taskData, result)
                    }
                    val publishTask = PublishTaskExecutor(taskData)
                    ExecutorGraph(
                        uploadVideoTask,
                        uploadCoverTask,
                        publishTask.dependsOn(uploadVideoTask, uploadCoverTask),
                    )
                }
            }
        }
    }

    /**
     * Audio always goes through AudioTrimmingTaskExecutor into an .mp3 under upload_temp before
     * upload; no branch uploads the source file directly.
     */
    fun buildAudioTask(
        media: Media,
        taskData: TaskData
    ): BaseTaskExecutor {
        val savePath = PublishConfig.application.filesDir.absolutePath + "/upload_temp/${media.key}.mp3"
        val extractAudioTask = AudioTrimmingTaskExecutor(taskData, media.path, savePath)
        val uploadTask = UploadTaskExecutor(savePath) { result ->
            processAudio(savePath, taskData, result)
        }
        val publishTask = PublishTaskExecutor(taskData)
        return ExecutorGraph(
            extractAudioTask,
            uploadTask.dependsOn(extractAudioTask),
            publishTask.dependsOn(uploadTask),
        )
    }

    /**
     * Uploads the template file through processFile and its thumbnail through processImage as two
     * independent tasks; publish waits for both.
     */
    fun buildTextTemplateTask(
        path: String,
        taskData: TaskData,
        media: TextTemplate
    ): BaseTaskExecutor {
        val uploadFileTask = UploadTaskExecutor(path) { result ->
            processFile(path, taskData, result)
        }
        val uploadPreviewImage = UploadTaskExecutor(media.thumbPath) { result ->
            processImage(media.thumbPath, taskData, result)
        }
        val publishTask = PublishTaskExecutor(taskData)
        return ExecutorGraph(
            uploadFileTask,
            uploadPreviewImage,
            publishTask.dependsOn(uploadFileTask, uploadPreviewImage)
        )
    }

    /**
     * A single upload followed by publish; it is used for Image items and for stickers that have
     * neither a video or GIF source nor a timeline.
     */
    fun buildPlainImageTask(
        path: String,
        taskData: TaskData
    ): BaseTaskExecutor {
        val uploadTask = UploadTaskExecutor(path) { result ->
            processImages(path, taskData, result)
        }
        val publishTask = PublishTaskExecutor(taskData)
        return ExecutorGraph(
            uploadTask,
            publishTask.dependsOn(uploadTask),
        )
    }
}
