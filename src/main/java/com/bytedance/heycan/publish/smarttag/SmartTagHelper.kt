/*
 * Pulls a few frames from each media file (video, GIF or still image), shrinks them, saves them as
 * JPEGs in a cache folder, base64-encodes them and posts them with a content id to the get_cv_tags
 * endpoint, keeping the returned tags per file path. Once a file has an id, a changed title is
 * sent on its own against that id to refresh the title-based tags. uploadBatch walks files one at
 * a time on a background task; extractAndUpload blocks on a shared lock until the frame callback
 * fires, while conversion and the network call run on in that callback. All results live in three
 * concurrent maps keyed by path, which cancel and reset empty together with the cache folder;
 * cancel also sets a flag that stops pending work until resume clears it.
 */
package com.bytedance.heycan.publish.smarttag

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.Rect
import android.graphics.RectF
import android.util.Base64
import android.util.Log
import android.util.Size
import com.bytedance.dreamworks.SceneEditor
import com.bytedance.dreamworks.SceneFrameExtractor
import com.bytedance.dreamworks.timeline.GifClip2
import com.bytedance.dreamworks.timeline.Timeline
import com.bytedance.dreamworks.timeline.Track2
import com.bytedance.dreamworks.timeline.VideoClip2
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.network.Response
import com.bytedance.heycan.publish.network.ResponseParser
import com.bytedance.heycan.ui.event.SingleLiveEvent
import com.bytedance.heycan.util.awaitTask
import com.bytedance.heycan.util.launchTask
import com.bytedance.heycan.util.media.ImageUtils
import com.bytedance.heycan.util.media.MimeTypes
import com.bytedance.heycan.util.media.VideoUtil
import com.bytedance.heycan.util.thread.runOnMainThread
import com.google.gson.Gson
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.min
import org.json.JSONArray
import org.json.JSONObject

/**
 * Only the lazily built companion instance exists, so the maps, flags and counters below are
 * shared by every caller.
 */
class SmartTagHelper private constructor() {

    /**
     * 智能标签结果类
     *
     * @param cvTags CV标签列表
     * @param stTags ST标签列表
     * @param isChanged 标签列表是否有变化
     */
    data class SmartTagResult(
            var cvTags: MutableList<String> = mutableListOf(),
            var stTags: MutableList<String> = mutableListOf(),
            var isChanged: Boolean = false
    )

    companion object {
        val instance by lazy { SmartTagHelper() }

        fun get(): SmartTagHelper = instance
    }

    /** 待上传图片的缓存目录 */
    private val cacheDir =
        PublishConfig.application.filesDir.absolutePath + File.separator + "smart_tag_upload"

    /** 已同步标题的媒体文件(以文件路径存储数据) */
    private val syncedTitleByPath: MutableMap<String, String> = ConcurrentHashMap()

    /** 已上传媒体文件的ID(存储各文件已上传过得数据ID，以文件路径存储数据) */
    private val uploadedIds: MutableMap<String, String> = ConcurrentHashMap()

    /** 媒体文件的标签(存储各文件的标签情况，以文件路径存储数据) */
    val tagsByMedia: MutableMap<String, SmartTagResult> = ConcurrentHashMap()

    /**
     * Posted only after a tag request succeeds, on both first uploads and title resyncs.
     */
    val loadingState = SingleLiveEvent<Unit>()

    /**
     * Only stamps the current time into lastTickMs; extractAndUpload calls it between its steps.
     */
    private fun recordStage(stage: String? = null) {
        lastTickMs = System.currentTimeMillis()
    }

    /**
     * -1 means no step has been timed yet; resume puts it back to -1.
     */
    private var lastTickMs = -1L

    /**
     * Volatile because cancel and resume set it on one thread while background tasks and network
     * callbacks read it on others.
     */
    @Volatile
    private var cancelled = false

    /**
     * Serves two roles: it guards pendingCount and is the monitor extractAndUpload waits on for
     * framesReady.
     */
    private val lock = Object()
    /**
     * Counts tag requests sent since the last resume, which sets it back to zero.
     */
    private var pendingCount = 0

    /**
     * When false, every public method returns at once with empty values or does nothing.
     */
    var enabled = true

    /**
     * Number of get_cv_tags requests sent, reported with the publish click.
     */
    var hashtagCvTimes = 0

    /**
     * The list is copied so later changes by the caller don't alter the batch. Files with no
     * stored id go through extractAndUpload, the rest only resync their title. Frame extraction
     * runs one file at a time, but each tag request runs in its own task, so requests for several
     * files can overlap.
     */
    fun uploadBatch(medias: ArrayList<Media>?) {
        if (!enabled) return
        medias?.let { list ->
            val snapshot = ArrayList(list)
            launchTask {
                snapshot.forEach { media ->
                    val path = media.path
                    if (!cancelled && enabled) {
                        if (uploadedIds[path] == null) {
                            extractAndUpload(media)
                        } else {
                            syncTags(media.path, media.title)
                        }
                    } else {
                        // Ends the whole batch, not just this file, as soon as cancel or disable
                        // is seen.
                        return@launchTask
                    }
                }
            }
        }
    }

    /**
     * Dropping only the id makes the next uploadBatch re-extract and re-upload this file; its tags
     * and synced title stay.
     */
    fun forgetUpload(media: Media?) {
        if (!enabled || media == null) return
        media.path?.let { uploadedIds.remove(it) }
    }

    /**
     * Title tags win whenever there are any: cvTags [a, b] with empty stTags gives [a, b], while
     * stTags [c] gives [c]. The returned list is new, so editing it leaves the stored result
     * unchanged.
     */
    fun getSelectedTags(media: Media): List<String> {
        val selected = mutableListOf<String>()
        if (!enabled) return selected
        tagsByMedia[media.path]?.let { tags ->
            if (tags.stTags.isNotEmpty()) {
                selected.addAll(tags.stTags)
            } else {
                selected.addAll(tags.cvTags)
            }
        }
        return selected
    }

    /**
     * Empty string both when disabled and when the file has no successful upload yet.
     */
    fun getUploadedId(media: Media): String {
        if (!enabled) return ""
        return uploadedIds[media.path] ?: ""
    }

    /**
     * Only clears the flags and counters; data emptied by cancel stays gone.
     */
    fun resume() {
        if (!enabled) return
        cancelled = false
        lastTickMs = -1
        pendingCount = 0
    }

    /**
     * Unlike reset, also sets cancelled, so running batches, frame callbacks and pending responses
     * drop their results instead of refilling the maps just cleared.
     */
    fun cancel() {
        if (!enabled) return
        cancelled = true
        syncedTitleByPath.clear()
        uploadedIds.clear()
        tagsByMedia.clear()
        clearCache()
    }

    /**
     * Leaves cancelled as it is, so in-flight uploads can still write into the freshly emptied
     * maps.
     */
    fun reset() {
        if (!enabled) return
        syncedTitleByPath.clear()
        uploadedIds.clear()
        tagsByMedia.clear()
        clearCache()
    }

    /**
     * Returns once the frame callback has started, not when the upload ends: the callback sets
     * framesReady first, then converts, encodes and sends on whatever thread the extractor calls
     * it from.
     */
    private fun extractAndUpload(media: Media) {
        val path = media.path
        val title = media.title

        // 已上传的忽略处理
        if (uploadedIds.containsKey(path)) return
        // Checked before extraction so a cancelled batch starts no renderer.
        if (cancelled) return

        // 截帧
        recordStage()
        // Written inside the callback and read in the wait loop, both under lock.
        var framesReady = false
        dispatchFrames(media) { bitmaps ->
            synchronized(lock) {
                framesReady = true
                lock.notify()
            }
            recordStage("GetFrame")
            if (cancelled) return@dispatchFrames
            if (bitmaps.isNotEmpty()) {
                // The size is used only to build a blank bitmap for frames that came back null.
                val size = if (MimeTypes.isVideo(path)) {
                    VideoUtil.getVideoSize(path)
                } else {
                    ImageUtils.getImageSize(path)
                }
                // 转JPG
                val jpgPaths = mutableListOf<String>()
                for ((index, bitmap) in bitmaps.withIndex()) {
                    // A null frame becomes a blank ARGB bitmap of the source size, keeping frame
                    // indexes and JPEG names in step with the capture order.
                    var compressBitmap = bitmap ?: Bitmap.createBitmap(size.width, size.height, Bitmap.Config.ARGB_8888)
                    // Recycled frames are skipped, leaving a gap in the index used for file names.
                    if (compressBitmap.isRecycled) {
                        continue
                    }
                    // Shrinks so the shorter side is 320: a 1080x1920 frame scales by 320/1080 to
                    // about 320x569.
                    compressBitmap = scaleBitmap(compressBitmap, 0, 320)
                    val jpgPath = saveBitmapAsJpeg(compressBitmap, path, index)
                    if (jpgPath.isNotEmpty()) {
                        jpgPaths.add(jpgPath)
                    }
                    if (cancelled) return@dispatchFrames
                }
                recordStage("ConvertJPG")

                // 转Base64
                val imagesBase64 = mutableListOf<String>()
                jpgPaths.forEach { path ->
                    imagesBase64.add(encodeFileToBase64(path))
                }
                recordStage("ConvertBase64")

                if (cancelled) return@dispatchFrames

                // 生成上传图片ID（唯一性）
                val requestId = UUID.randomUUID()
                val requestIdStr = requestId.toString()
                recordStage("GenerateID ($requestId)")

                if (cancelled) return@dispatchFrames

                // The title rides along on the first request, so its tags come back title-based
                // when a title exists.
                requestTags(imagesBase64, requestIdStr, title) { success, contentId, tags ->
                    if (cancelled) return@requestTags
                    if (success) {
                        // This stored id is what syncTags sends later, and its presence makes
                        // uploadBatch skip re-extraction.
                        uploadedIds[path] = contentId ?: requestId.toString()
                        if (tagsByMedia[path] == null) {
                            tagsByMedia[path] = SmartTagResult()
                        }
                        if (tags != null && tags.isNotEmpty()) {
                            tagsByMedia[path]?.let { tagResult ->
                                val oldTags = if (title.isEmpty()) tagResult.cvTags else tagResult.stTags
                                tagResult.isChanged = tags.size != oldTags.size || !tags.containsAll(oldTags)
                                oldTags.clear()
                                oldTags.addAll(tags)
                            }
                        } else {
                            // An empty result clears only cvTags; stTags keep their last value.
                            tagsByMedia[path]?.let { tagResult ->
                                tagResult.cvTags.clear()
                            }
                        }
                        // 上传完毕后，尝试同步标签数据
                        if (cancelled) return@requestTags
                        val syncedTitle = syncedTitleByPath[path]
                        if (syncedTitle != null && syncedTitle.isNotEmpty()) {
                            syncTags(path, syncedTitle)
                        } else if (title.isNotEmpty()) {
                            // Recording the upload's own title lets a later syncTags with the same
                            // title return without a request.
                            syncedTitleByPath[path] = title
                        }
                    }
                    recordStage("Upload")
                }
            }
        }

        // 等待截帧回调后再继续处理下一个媒体文件
        synchronized(lock) {
            while (!framesReady) {
                lock.wait()
            }
        }
    }

    /**
     * Sends a title-only request against the stored id and, on success, records the title and
     * replaces stTags. With no stored id nothing is sent or recorded; an empty title makes
     * requestTags fail at once.
     */
    private fun syncTags(path: String, title: String) {
        // A repeated title sends one request only; since the title is recorded only on success, a
        // failed sync is retried on the next call.
        if (title == syncedTitleByPath[path]) {
            return
        }
        uploadedIds[path]?.let { contentId ->
            requestTags(null, contentId, title) { success, _, tags ->
                if (!success || cancelled) return@requestTags
                syncedTitleByPath[path] = title
                if (tags != null && tags.isNotEmpty()) {
                    if (tagsByMedia[path] == null) {
                        tagsByMedia[path] = SmartTagResult()
                    }
                    tagsByMedia[path]?.let { tagResult ->
                        tagResult.isChanged = tags.size != tagResult.stTags.size || !tags.containsAll(tagResult.stTags)
                        tagResult.stTags.clear()
                        tagResult.stTags.addAll(tags)
                    }
                } else {
                    // An empty result clears stTags, leaving cvTags as they were.
                    tagsByMedia[path]?.let { tagResult -> tagResult.stTags.clear() }
                }
            }
        }
    }

    /**
     * 将Bitmap转存为JPG文件
     *
     * @param bitmap Bitmap实例
     * @param fileName 源文件路径
     * @param index 帧序号
     * @return JPG路径
     */
    fun saveBitmapAsJpeg(bitmap: Bitmap, fileName: String, index: Int): String {
        // Names the JPEG from the text between the last "/" and the last "." plus the frame index:
        // "/sdcard/a/clip.mp4" with index 1 gives clip-1.jpg in the cache folder, at quality 100.
        val directory = File(cacheDir)
        if (!directory.exists()) {
            directory.mkdirs()
        }
        val start = fileName.lastIndexOf("/")
        val end = fileName.lastIndexOf(".")
        // Needs a "." after the last "/" in the path; otherwise substring throws.
        val matchName = fileName.substring(start, end)
        val file = File(directory, matchName + "-" + index + ".jpg")
        FileOutputStream(file).use { outputStream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
        }
        return file.absolutePath
    }

    /**
     * Deletes only the files directly inside the folder; the folder itself stays.
     */
    private fun clearCache() {
        val directory = File(cacheDir)
        if (directory.exists() && directory.isDirectory) {
            directory.listFiles()?.let { files ->
                for (file in files) {
                    file.delete()
                }
            }
        }
    }

    /**
     * 将文件转成base64
     *
     * @param path 待处理的文件路径
     * @return base64数据
     */
    fun encodeFileToBase64(path: String): String {
        // Reads the file in a single read sized by available(); Base64.DEFAULT breaks the output
        // into lines.
        val file = File(path)
        FileInputStream(file).use { inputStream ->
            val filesize = inputStream.available()
            val filecontent = ByteArray(filesize)
            val read = inputStream.read(filecontent)
            return Base64.encodeToString(filecontent, 0, read, Base64.DEFAULT)
        }
    }

    /**
     * Scale is maxSize over the shorter side; when that side is already below maxSize the same
     * bitmap returns with no rotation. For 640x480 with 320 the scale is 0.667, giving about
     * 427x320, rotated first then scaled.
     */
    fun scaleBitmap(bitmap: Bitmap, rotateAngle: Int, maxSize: Int): Bitmap {
        val width = bitmap.width
        val height = bitmap.height
        val scale = maxSize.toFloat() / min(width, height).toFloat()
        if (scale > 1) {
            return bitmap
        }
        val matrix = Matrix()
        matrix.postRotate(rotateAngle.toFloat())
        matrix.postScale(scale, scale)
        return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true)
    }

    /**
     * 请求指定媒体文件的标签内容
     *
     * @param imagesBase64 编码后的图片集
     * @param requestId 请求的媒体文件对应的唯一ID
     * @param updateTitle 待更新的文件标题
     * @param resultCallback 结果回调内容
     */
    private fun requestTags(
            imagesBase64: MutableList<String>?,
            requestId: String,
            updateTitle: String?,
            resultCallback: ((Boolean, String?, List<String>?) -> Unit)?
    ) {
        // A call with neither images nor a title fails synchronously through the callback, with no
        // network call.
        if ((imagesBase64 == null || imagesBase64.isEmpty())
                && (updateTitle.isNullOrEmpty())) {
            resultCallback?.invoke(false, null, null)
            return
        }
        val body = JSONObject()
        // cvid is either the fresh UUID of a first upload or the stored id during a title resync.
        body.put("cvid", requestId)
        if (!updateTitle.isNullOrEmpty()) {
            body.put("title", updateTitle)
        }
        if (imagesBase64 != null) {
            val array = JSONArray()
            for (imageBase64 in imagesBase64) {
                array.put(imageBase64)
            }
            body.put("images", array)
        }

        synchronized(lock) {
            pendingCount++
        }

        // The callback runs in this task; success needs ret 0 and a data object, and null tags
        // become an empty list, which callers treat as no tags.
        launchTask {
            val response = getSmartTagResponse(body)
            if (response.ret == 0) {
                response.data?.let { data ->
                    Log.d("SmartTagHelper", "[uploadImageFile] isSucc: true, cvid: ${data.cvid}, tags: ${data.cvTags?.toString() ?: ""}")
                    resultCallback?.invoke(true, data.cvid, data.cvTags ?: emptyList())
                    loadingState.postDispatchValue()
                    return@launchTask
                }
            }
            resultCallback?.invoke(false, null, null)
        }
    }

    /**
     * Parses the reply with ResponseParser, then replaces data with a Gson parse of the "data"
     * object as CVData. A failed request or empty body yields ret -1 with "network error"; a body
     * that isn't valid JSON throws from JSONObject.
     */
    private suspend fun getSmartTagResponse(body: JSONObject) = awaitTask {
        val extraHeader = mutableMapOf<String, String>()
        // Counted before the request, so failed calls and title resyncs are counted too.
        hashtagCvTimes++
        val response = PublishConfig.network.request("/artist/v1/tools/get_cv_tags", body, true, extraHeader)
        if (response.isSuccess()) {
            response.text?.let { text ->
                val json = JSONObject(text)
                val res = ResponseParser.parse<CVData>(json)
                json.optJSONObject("data")?.let { data ->
                    res.data = Gson().fromJson(data.toString(), CVData::class.java)
                }
                return@awaitTask res
            }
        }
        Response<CVData>(-1, "network error", "", 0L)
    }

    /**
     * Video is checked before GIF and image. Other types call handler with no frames.
     */
    private fun dispatchFrames(media: Media, handler: (List<Bitmap?>) -> Unit) {
        val path = media.path
        if (MimeTypes.isVideo(path)) {
            extractVideoFrames(media, handler)
        } else if (MimeTypes.isGif(path)) {
            extractGifFrames(media, handler)
        } else if (MimeTypes.isImage(path)) {
            extractImageFrames(media, handler)
        } else {
            // This call is synchronous, so extractAndUpload's wait ends at once and, with no
            // bitmaps, nothing is uploaded.
            handler.invoke(emptyList())
        }
    }

    /**
     * With metadata, samples begin, midpoint and end of its range, e.g. 1000 to 3000 gives 1000,
     * 2000, 3000. A non-null return leaves the handler to the extractor's callback; a null one
     * falls through to the timeline path below.
     */
    private fun extractVideoFrames(media: Media, handler: (List<Bitmap?>) -> Unit) {
        val path = media.path
        val videoSize = VideoUtil.getVideoSize(path)

        media.metadata?.let { metadataItem ->
            val begin = metadataItem.begin
            val end = metadataItem.end
            val times = listOf(begin, begin + (end - begin) / 2, end)
            val bitmaps = SceneFrameExtractor.captureVideoFrames(metadataItem, videoSize, times.toTypedArray()) { bitmaps ->
                handler.invoke(bitmaps)
            }
            if (bitmaps != null) return
        }

        launchTask {
            // Frames that fail to capture are dropped here, so the handler may get fewer than
            // three.
            val duration: Long = min(5_000L, VideoUtil.getDuration(path))
            val bitmaps = mutableListOf<Bitmap?>()
            val timeline = buildTimeline(path)
            val renderer = SceneEditor.create(timeline, Size(videoSize.width, videoSize.height), false, true)
            renderer.pause()
            renderer.prepare()
            // The duration is capped like the timeline, and the last sample is 100 ms before the
            // end so it falls inside the clip; e.g. 10000 gives 0, 2500, 4900.
            listOf(0L, duration / 2, duration - 100).forEach { time ->
                val bitmap = SceneFrameExtractor.captureFrameAt(renderer, time.toInt())
                bitmap?.let { bitmaps.add(it) }
            }
            renderer.stop()
            // Released on the main thread, after the player settings the import queued there
            runOnMainThread { renderer.release() }
            // The handler runs after release has been queued, on this task's thread.
            handler.invoke(bitmaps)
        }
    }

    /**
     * One track with one video clip; a 1920x1080 clip 12 s long gives ratio about 1.78 and end
     * 5000.
     */
    fun buildTimeline(path: String): Timeline {
        val size = VideoUtil.getVideoSize(path)
        return Timeline().apply {
            ratio = size.width.toFloat() / size.height.toFloat()
            end = min(5_000, VideoUtil.getDuration(path).toInt())
            tracks.add(Track2().apply {
                clips.add(VideoClip2().apply { this.path = path })
            })
        }
    }

    /**
     * Same two paths as the video version, but samples reach the exact end with no 100 ms
     * back-off, and failed frames become blank bitmaps, so the timeline path always hands over
     * three.
     */
    private fun extractGifFrames(media: Media, handler: (List<Bitmap?>) -> Unit) {
        val path = media.path
        val originRect = ImageUtils.getImageSize(path)
        val duration = ImageUtils.getGifDuration(path)

        media.metadata?.let { metadataItem ->
            val begin = metadataItem.begin
            val end = metadataItem.end
            val times = listOf(begin, begin + (end - begin) / 2, end)
            val bitmaps = SceneFrameExtractor.captureGifFrames(metadataItem, originRect, times.toTypedArray()) { bitmaps ->
                handler.invoke(bitmaps)
            }
            if (bitmaps != null) return
        }

        // A 1200 ms GIF samples 0, 600 and 1200; anything longer is sampled over its first 5000
        // ms.
        val safeDuration = min(5_000, duration.toInt())

        launchTask {
            val timeline = Timeline().apply {
                ratio = originRect.width.toFloat() / originRect.height.toFloat()
                end = safeDuration
                tracks.add(Track2().apply {
                    clips.add(GifClip2().apply { this.path = path })
                })
            }
            val renderer = SceneEditor.create(timeline, originRect, false, true)
            renderer.pause()
            renderer.prepare()
            val bitmaps = mutableListOf<Bitmap?>()
            listOf(0, safeDuration / 2, safeDuration).forEach { time ->
                var bitmap = SceneFrameExtractor.captureFrameAt(renderer, time)
                if (bitmap == null) {
                    bitmap = Bitmap.createBitmap(originRect.width, originRect.height, Bitmap.Config.ARGB_8888)
                }
                bitmaps.add(bitmap)
            }
            renderer.stop()
            // Released on the main thread, after the player settings the import queued there
            runOnMainThread { renderer.release() }
            handler.invoke(bitmaps)
        }
    }

    /**
     * Decodes the whole file. Without metadata, or when decoding fails, the handler runs
     * synchronously with one or zero bitmaps; otherwise a single frame is captured at the decoded
     * size and handed over in the extractor's callback.
     */
    private fun extractImageFrames(media: Media, handler: (List<Bitmap?>) -> Unit) {
        val path = media.path
        val bitmaps = mutableListOf<Bitmap?>()
        val bitmap = BitmapFactory.decodeFile(path)
        if (media.metadata == null || bitmap == null) {
            bitmap?.let { bitmaps.add(it) }
            handler.invoke(bitmaps)
        } else {
            SceneFrameExtractor.captureFrame(media.metadata!!, Size(bitmap.width, bitmap.height)) { bitmap ->
                bitmap?.let { bitmaps.add(it) }
                handler.invoke(bitmaps)
            }
        }
    }
}
