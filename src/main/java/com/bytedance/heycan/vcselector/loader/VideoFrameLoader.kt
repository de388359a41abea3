/*
 * Produces square thumbnail frames from a video for cover picking, reads its display size and
 * exports a cover image. Calls are expected in this order: prepare builds a FrameLoader through
 * CoverSelectConfig's factory, then setRange fixes the frame count, then setListener and
 * extractFrames run. Frames are posted to the main thread, cropped, stored in bitmaps and passed
 * to the listener with a running index, and release shuts everything down.
 */
package com.bytedance.heycan.vcselector.loader

import android.graphics.Bitmap
import android.graphics.Rect
import android.media.MediaMetadataRetriever
import android.util.Pair
import android.util.Size
import com.bytedance.dreamworks.SceneRenderer
import com.bytedance.helios.sdk.HeliosHook
import com.bytedance.heycan.ui.dp
import com.bytedance.heycan.util.media.VideoUtil
import com.bytedance.heycan.vcselector.CoverCallbacks
import com.bytedance.heycan.vcselector.FrameLoader
import com.bytedance.heycan.vcselector.config.CoverSelectConfig
import com.bytedance.heycan.vcselector.model.VideoInfo
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

@Suppress("MayBeConstant")
class VideoFrameLoader {

    /**
     * Holds cropped frames in arrival order. Null frames still reach the listener but are not
     * added here, so this list can be shorter than extractedCount.
     */
    val bitmaps = arrayListOf<Bitmap>()
    var listener: CoverCallbacks.FrameCallback ? = null // 帧回调接口

    var frameCount = 0 // 提取的帧数量
    var startTime = 0L // 起始时间点
    var lastFrameTime = 0L // 输出最后一帧时间点
    var extractedCount = 0 // 已提取帧数

    private var startMs = 0L
    private var durationMs = 0L

    private var released = false

    private val retriever by lazy {
        MediaMetadataRetriever()
    }

    private var frameExtractor: FrameLoader? = null

    /**
     * SupervisorJob stops one failed child from cancelling the other deliveries and exports, and
     * release cancels every coroutine launched here.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Returns the size as displayed: a rotation of 90 or 270 swaps the stored axes, so a 1920x1080
     * stream tagged 90 gives 1080x1920. Missing metadata counts as 0.
     */
    fun readVideoInfo(videoPath: String): VideoInfo {
        retriever.setDataSource(videoPath)
        val width = readMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)?.toInt() ?: 0
        val height = readMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)?.toInt() ?: 0
        val rotation = readMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toInt() ?: 0
        var realWidth = width
        var realHeight = height
        if (rotation == 90 || rotation == 270) { // 这两个角度需要反转一下
            realWidth = height
            realHeight = width
        }
        val afterRotation = readMetadata(retriever, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)?.toInt() ?: 0
        return VideoInfo(videoPath, realWidth, realHeight, VideoUtil.getDuration(videoPath).toInt(), afterRotation)
    }

    /**
     * Throws an uninitialized-property error if CoverSelectConfig's frame factory was never set,
     * and thumbnails are 50dp on their short side.
     */
    fun prepare(videoPath: String): VideoFrameLoader {
        val coverThumbSizeDp = 50
        val thumbSize = computeThumbSize(videoPath, coverThumbSizeDp.dp)

        frameExtractor = CoverSelectConfig.videoFrameExtractor(videoPath, thumbSize)
        frameExtractor?.setCompletionListener { }

        return this
    }

    /**
     * Scales the short side to targetSize and the long side by the aspect ratio, so a 1920x1080
     * source with a 150 px target gives 266x150 (150 * 1.777, truncated).
     */
    private fun computeThumbSize(videoPath: String, targetSize: Int): Size {
        val sourceSize = VideoUtil.getVideoSize(videoPath)
        return if (sourceSize.width > sourceSize.height) {
            val r = sourceSize.width.toFloat() / sourceSize.height.toFloat()
            val w = (targetSize * r).toInt()
            val h = targetSize
            Size(w, h)
        } else {
            val r = sourceSize.height.toFloat() / sourceSize.width.toFloat()
            val w = targetSize
            val h = (targetSize * r).toInt()
            Size(w, h)
        }
    }

    fun setRange(startMs: Long, durationMs: Long): VideoFrameLoader {
        this.startMs = startMs
        this.durationMs = durationMs
        // 校准提取帧数和帧间距的逻辑
        // 1.当总时长>=30s时固定抽取30帧
        // 2.当总时长<30s时固定提取间隔为1s，总时长除以间隔向上取整，可得最终帧数
        frameCount = if (durationMs >= 30000) 30 else Math.ceil(durationMs.toDouble() / 1000).toInt()

        return this
    }

    /**
     * 抽取视频帧
     */
    fun extractFrames() {
        // Resets the counters and list so that a repeated call starts again from index 0. Without
        // prepare the loader is null and nothing is extracted.
        startTime = System.currentTimeMillis()
        lastFrameTime = 0
        extractedCount = 0
        bitmaps.clear()
        frameExtractor?.extractFrames(
            startMs.toInt()..(startMs + durationMs).toInt(),
            frameCount,
            {
                // Switching to Main means this callback changes bitmaps and the counters only on
                // the main thread.
                scope.launch (Dispatchers.Main) {
                    val bitmap = it.second
                    if (lastFrameTime == 0L) {
                        lastFrameTime = startTime
                    }
                    if (bitmap != null) {
                        bitmaps.add(cropToSquare(bitmap))
                    }
                    listener?.onFrame(extractedCount, bitmap)
                    lastFrameTime = System.currentTimeMillis()
                    // onComplete fires after onFrame for index frameCount - 1, which is index 29
                    // when there are 30 frames. A frameCount of 0 never matches.
                    if (extractedCount == frameCount - 1) {
                        listener?.onComplete()
                    }
                    extractedCount++
                }
            },
            {}
        )
    }

    /**
     * 生成1:1比例图片
     */
    fun cropToSquare(bitmap: Bitmap): Bitmap {
        // Takes the largest centred square: a 300x200 bitmap gets an x offset of 150 - 100 = 50
        // and a 200x200 crop.
        return if (bitmap.width >= bitmap.height) {
            Bitmap.createBitmap(
                    bitmap,
                    bitmap.width / 2 - bitmap.height / 2,
                    0,
                    bitmap.height,
                    bitmap.height
            )
        } else {
            Bitmap.createBitmap(
                    bitmap,
                    0,
                    bitmap.height / 2 - bitmap.width / 2,
                    bitmap.width,
                    bitmap.width
            )
        }
    }

    /**
     * 设置帧加载监听
     */
    fun setListener(listener: CoverCallbacks.FrameCallback): VideoFrameLoader {
        this.listener = listener
        return this
    }

    /**
     * 导出封面
     */
    fun exportCover(editor: SceneRenderer, rect: Rect) {
        // The exporter writes into a new temp file from an IO coroutine, and its result goes to
        // the listener on the main thread.
        scope.launch(Dispatchers.IO) {
            File.createTempFile("cover_${System.currentTimeMillis()}", "jpg").apply {
                    editor.exporter.exportImage(absolutePath, 4096) {
                        scope.launch(Dispatchers.Main) {
                            listener?.onImage(it)
                        }
                    }
                }
        }
    }

    companion object {
        // extractMetadata wrapped by the privacy hook, which may supply the result itself
        private fun readMetadata(retriever: MediaMetadataRetriever, key: Int): String? {
            HeliosHook.enter(100023)
            val intercepted: Pair<*, *> = HeliosHook.preInvoke(retriever, arrayOf<Any>(key), 100023,
                    "java.lang.String", false, null)
            // When the hook answers, the retriever is not queried and postInvoke is skipped.
            if (intercepted.first as Boolean) {
                return intercepted.second as String?
            }
            val value = retriever.extractMetadata(key)
            HeliosHook.postInvoke(value, retriever, arrayOf<Any>(key), 100023,
                    "com_bytedance_heycan_vcselector_loader_VideoFrameLoader_android_media_MediaMetadataRetriever_extractMetadata(Landroid/media/MediaMetadataRetriever;I)Ljava/lang/String;")
            return value
        }
    }

    fun release() {
        // Cancelling the scope first drops any frame or image deliveries still queued, before the
        // loader and the retriever shut down.
        scope.cancel()
        released = true
        frameExtractor?.cancel()
        retriever.release()
    }
}
