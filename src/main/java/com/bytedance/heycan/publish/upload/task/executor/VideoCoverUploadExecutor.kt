/*
 * Uploads a video's cover image, first making sure an image file exists on disk. If the thumbnail
 * path is empty or points to no file, it captures a frame at 0 ms. It uses SceneFrameExtractor
 * when the video has metadata, and otherwise lets Glide decode the video into a drawable. The
 * frame is saved as a JPEG named after the video key in upload_temp under the app's files
 * directory. path and fileSize are then pointed at that file before the parent's shared upload
 * flow runs, and every failure on the way reports FAILED.
 */
package com.bytedance.heycan.publish.upload.task.executor

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.toBitmap
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.bytedance.dreamworks.SceneFrameExtractor
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.data.Video
import com.bytedance.heycan.publish.log.AppLogger
import com.bytedance.heycan.task.TaskState
import com.bytedance.heycan.util.CoroutineUtils
import com.bytedance.heycan.util.bitmap.saveToFile
import com.bytedance.heycan.util.media.VideoUtil
import java.io.File
import org.json.JSONObject

/**
 * Starts with video.thumbPath as the upload path, and start may replace it with a generated file
 * before uploading.
 */
internal class VideoCoverUploadExecutor(
    val video: Video,
    resultFilter: ((JSONObject) -> Boolean)?
) : UploadTaskExecutor(video.thumbPath, resultFilter) {

    companion object {

        private const val TAG = "VideoCoverUploadExecutor"
    }

    override fun start() {
        // Every successful branch ends in uploadFile, so the parent's result cache and
        // deduplication key on the final file path, not always on the original thumbPath.
        if (path.isEmpty() || !File(path).exists()) {
            /**
             * 抽帧方案
             */
            video.metadata?.let { metadata ->
                SceneFrameExtractor.captureGifFrames(
                    sceneWidget = metadata,
                    size = VideoUtil.getVideoSize(video.path),
                    timeMsList = arrayOf(0)
                ) { bitmaps ->
                    if (bitmaps.isNotEmpty()) {
                        val filesDir = PublishConfig.application.filesDir.absolutePath
                        val dirPath = "${filesDir}/upload_temp"
                        val dir = File(dirPath)
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }
                        // The name depends only on video.key, so capturing again for the same
                        // video writes to the same file and can reuse a cached upload result for
                        // that path.
                        val path = "${dir.absolutePath}/${video.key}.jpg"
                        // 保存图片到磁盘
                        val bitmap = bitmaps[0] ?: kotlin.run {
                            updateState(TaskState.STATE_FAILED)
                            return@captureGifFrames
                        }
                        saveToFile(bitmap, path, recycleAfterSave = false)
                        // path is set before uploadFile so the parent works on the saved file.
                        // fileSize becomes the file's length, or 0 if saving left no file.
                        this@VideoCoverUploadExecutor.path = path
                        val file = File(path)
                        fileSize = if (file.exists()) file.length() else 0

                        // Whether saveToFile worked is judged only by whether the file exists
                        // afterwards.
                        if (File(this@VideoCoverUploadExecutor.path).exists()) {
                            uploadFile()
                        } else {
                            updateState(TaskState.STATE_FAILED)
                        }
                    } else {
                        updateState(TaskState.STATE_FAILED)
                    }
                }
            } ?: kotlin.run {
                /**
                 * Glide抽帧
                 */
                Glide.with(
                    PublishConfig.application
                ).load(video.path).listener(object : RequestListener<Drawable> {
                    // Returning true tells Glide the failure is handled here, so it is not passed
                    // on to the target.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                        AppLogger.logError(TAG, "onLoadFailed")
                        updateState(
                            TaskState.STATE_FAILED
                        )
                        return true
                    }

                    // Returning true keeps Glide from delivering the drawable to a target. The
                    // conversion, saving and upload continue in the coroutine below.
                    override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        val filesDir = PublishConfig.application.filesDir.absolutePath
                        val dirPath = "${filesDir}/upload_temp"
                        val dir = File(dirPath)
                        if (!dir.exists()) {
                            dir.mkdirs()
                        }
                        val path = "${dir.absolutePath}/${video.key}.jpg"
                        // The bitmap conversion and file write run inside the background block.
                        // The path update and the upload check run only after that block ends.
                        CoroutineUtils.launchInScope {
                            if (resource == null) {
                                AppLogger.logError(TAG, "onResourceReady, resource is null")
                                updateState(
                                    TaskState.STATE_FAILED
                                )
                                return@launchInScope
                            }
                            /**
                             * 转码
                             */
                            CoroutineUtils.withBackgroundContext {
                                // 保存图片到磁盘
                                try {
                                    // RGB_565 drops alpha and uses two bytes per pixel. For
                                    // example, a 720x1280 frame takes about 1.8 MB instead of
                                    // about 3.7 MB with ARGB_8888.
                                    val bitmap = resource.toBitmap(config = Bitmap.Config.RGB_565)
                                    AppLogger.log(TAG, "bitmap.isRecycled = ${bitmap.isRecycled}")
                                    saveToFile(bitmap, path, recycleAfterSave = false)
                                } catch (throwable: IllegalStateException) {
                                    // An IllegalStateException is only logged here. The existence
                                    // check below then decides between uploading and FAILED.
                                    AppLogger.logError(TAG, "start: path = $path, $throwable")
                                }
                                AppLogger.log(TAG, "start: path = $path, ${File(path).exists()}")
                            }
                            this@VideoCoverUploadExecutor.path = path
                            val file = File(path)
                            fileSize = if (file.exists()) file.length() else 0

                            if (File(this@VideoCoverUploadExecutor.path).exists()) {
                                uploadFile()
                            } else {
                                AppLogger.logError(TAG, "onResourceReady, path is not exist")
                                updateState(
                                    TaskState.STATE_FAILED
                                )
                            }
                        }
                        return true
                    }
                }).submit()
            }
        } else {
            uploadFile()
        }
    }

    /**
     * Runs the parent's start on the current path, which either reuses a cached result, joins an
     * upload already running or starts a new one.
     */
    fun uploadFile() {
        super.start()
    }

    override fun toString(): String = TAG

}
