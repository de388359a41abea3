/*
 * Publishes one uploaded material by posting its metadata to the server and reporting the outcome
 * as task state. start builds a JSON body from the media's title, tags and flags, adds
 * type-specific fields taken from upload results stored in TaskData, picks an endpoint by task
 * type, and sends the request in a coroutine. The parsed response decides success or failure.
 * Along the way the material-upload callback may be notified, and temp files named by the media
 * key are deleted in the background. The running flag makes a second start return early while a
 * request is in flight.
 */
package com.bytedance.heycan.publish.upload.task.executor

import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.data.Audio
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.data.TextTemplate
import com.bytedance.heycan.publish.log.AppLogger
import com.bytedance.heycan.publish.network.Response
import com.bytedance.heycan.publish.network.ResponseParser
import com.bytedance.heycan.publish.upload.task.PublishResult
import com.bytedance.heycan.publish.upload.task.TaskData
import com.bytedance.heycan.task.TaskState
import com.bytedance.heycan.executor.BaseTaskExecutor
import com.bytedance.heycan.util.CoroutineUtils
import com.bytedance.heycan.util.media.MimeTypes
import com.google.gson.Gson
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.File

class PublishTaskExecutor(val taskData: TaskData) : BaseTaskExecutor(taskData.data.path, 1f) {
    /**
     * Set just before the coroutine is launched and cleared at its end; start returns without
     * doing anything while it is true.
     */
    var running: Boolean = false

    override fun start() {
        if (running) {
            return
        }
        onStateChanged(TaskState.STATE_PROCESSING)

        val media = taskData.data
        //发送请求
        val json = JSONObject()
        json.put("title", media.title)
        val tagsArray = JSONArray()
        media.tags.forEach {
            tagsArray.put(it)
        }
        json.put("tags", tagsArray)
        json.put("is_original", media.selected)
        json.put("material_source", PublishConfig.postSource)

        // task type: 0 sticker, 1 video, 2 audio, 3 text template, 4 image
        when (taskData.taskType) {
            1 -> putCoverFields(json)
            2 -> putAudioFields(json)
            0 -> putStickerFields(json)
            // For type 3 the media must be a TextTemplate, or the cast throws.
            3 -> putTextTemplateFields(json, media as TextTemplate)
            4 -> putLargeImageField(json)
        }

        // Types 0 to 4 each map to their own endpoint. Type 2 is the only one that also depends on
        // the media itself.
        var url = when (taskData.taskType) {
            1 -> "/artist/v1/post/video"
            // For type 2 the media must be an Audio; index 1 selects the song endpoint, any other
            // index the audio effect endpoint.
            2 -> if ((media as Audio).index == 1) "/artist/v1/post/song" else "/artist/v1/post/audio_effect"
            0 -> "/artist/v1/post/sticker"
            3 -> "/artist/v1/post/text_template?effect_sdk_version=${PublishConfig.effectSdkVersion}"
            4 -> "/artist/v1/post/image"
            else -> {
                // An unknown type gets no body fields above and throws here, before running is set
                // or any request is sent.
                throw RuntimeException("Task type is invalid: ${taskData.taskType}")
            }
        }
        // A ready task keeps its type-specific body but goes to the update endpoint instead, with
        // taskData.tag as the id. For example, a ready video task posts to
        // /artist/v1/effect/update.
        if (taskData.ready) {
            url = "/artist/v1/effect/update"
            json.put("id", taskData.tag)
        }
        running = true
        CoroutineUtils.launch {
            // The request and parsing run on a background context, and the Response is returned to
            // the launched coroutine.
            val response = CoroutineUtils.withBackground {
                val headers = HashMap<String, String>()
                headers["Sdk-Version"] = "2";
                val uploadResult = PublishConfig.network.request(url, json, true, headers)
                // A failed request gives null text, and text that is not a JSON object makes the
                // parse return null. Both cases lead to the fallback response below.
                val text = if (uploadResult.isSuccess()) uploadResult.text else null
                val jsonObject = try { text?.let { JSONObject(it) } } catch (e: JSONException) { null }
                if (jsonObject != null) {
                    val parsed: Response<PublishResult> = ResponseParser.parse(jsonObject)
                    // Whatever parse set as data is replaced by a Gson decode of the "data"
                    // object, when that object is present.
                    jsonObject.optJSONObject("data")?.apply {
                        parsed.data =
                            Gson().fromJson(this.toString(), PublishResult::class.java)
                    }
                    parsed
                } else {
                    // ret -1 sends this fallback to the failure branch further down.
                    Response<PublishResult>(-1, "network error", "", 0)
                }
            }
            // The callback fires whenever data is present, even when ret is nonzero.
            response.data?.let { result ->
                notifyUploadCompleted(media.getKind(), result)
            }
            // Temp files are deleted whatever the outcome, and the coroutine does not wait for the
            // deletion.
            CoroutineUtils.launchBackground {
                deleteTempFiles(media)
            }
            AppLogger.log("PublishTaskExecutor", "start: response = " + response)
            val data = response.data
            // Only ret 0 counts as success; the result is then stored on taskData and progress is
            // pushed to 100 before the success state.
            if (response.ret == 0) {
                taskData.result = data
                AppLogger.logWarning("PublishTaskExecutor", "postSuccess, return resourceId: ${data?.resourceId}")
                notifyProgress(100)
                onStateChanged(TaskState.STATE_SUCCESS)
            } else {
                onStateChanged(TaskState.STATE_FAILED)
            }
            // Cleared on both branches, so start can be called again, for example to retry after a
            // failure.
            running = false
        }

    }

    fun deleteTempFiles(media: Media) {
        val cacheDir =
            PublishConfig.application.filesDir.absolutePath + "/upload_temp"
        // listFiles returns null when upload_temp is missing or is not a directory, and then
        // nothing is deleted.
        val files = File(cacheDir).listFiles()
        if (files != null) {
            for (file in files) {
                val name = file.name
                // Temp files are named <key>.<ext> or <key>_<part>.<ext>, so the key is the name up
                // to its first "." or "_": key 12 matches 12.gif and 12_cover.jpg, not 123.mp4.
                if (name.substringBefore('.').substringBefore('_') == media.key.toString()) {
                    file.delete()
                    AppLogger.log("PublishTaskExecutor", "delete file: path = ${file.absolutePath}")
                }
            }
        }
    }

    /**
     * Wraps the resource id, source and media kind under "data" and passes them with the event
     * name "materialUploadCompleted" to the configured callback.
     */
    fun notifyUploadCompleted(materialKind: Int, result: PublishResult) {
        val params = JSONObject()
        params.put("id", result.resourceId)
        params.put("source", result.source)
        params.put("effect_type", materialKind)
        val json = JSONObject()
        json.put("data", params)
        PublishConfig.notifyProfileUpdateMaterial
            .invoke("materialUploadCompleted", json)
    }

    /**
     * The request cannot be stopped once sent, and the state is left unchanged.
     */
    override fun cancel() {
    }

    override fun pause() {
    }

    override fun toString(): String {
        return "PublishTaskExecutor"
    }

    private fun putStickerFields(json: JSONObject) {
        val data = taskData.data
        // Video is checked before GIF: a video path gives 2, a GIF gives 1, and anything else
        // gives 0.
        json.put("sticker_type", if (MimeTypes.isVideo(data.path)) 2 else if (MimeTypes.isGif(data.path)) 1 else 0)
        json.put("icon", JSONObject().apply {
            // The icon is required for stickers and throws when missing, while large_image and
            // video below are simply left out when absent.
            val icon = taskData.imageInfo ?: throw RuntimeException("taskData.icon is null")
            put("image_uri", icon.uri)
            put("width", icon.width)
            put("height", icon.height)
        })
        taskData.thumbnailInfo?.let { icon ->
            json.put("large_image", JSONObject().apply {
                put("image_uri", icon.uri)
                put("width", icon.width)
                put("height", icon.height)
            })
        }
        taskData.videoInfo?.let { video ->
            json.put("video", JSONObject().apply {
                put("video_id", video.videoId)
                put("duration", video.duration)
                put("video_size_type", video.orientation)
            })
        }
    }

    private fun putAudioFields(json: JSONObject) {
        // Leaves the body without an audio object when no audio upload info is stored.
        taskData.audioInfo?.let { audio ->
            json.put("audio", JSONObject().apply {
                put("audio_id", audio.audioId)
                put("duration", audio.duration)
            })
        }
    }

    private fun putTextTemplateFields(json: JSONObject, data: TextTemplate) {
        json.put("icon", JSONObject().apply {
            // The icon and zip file are both required here; either one missing throws before the
            // request is built.
            val icon = taskData.imageInfo ?: throw RuntimeException("taskData.icon is null")
            put("image_uri", icon.uri)
            put("width", icon.width)
            put("height", icon.height)
        })
        //zip资源
        json.put("file", JSONObject().apply {
            val zipData = taskData.fileInfo ?: throw RuntimeException("taskData.zipData is null")
            put("file_uri", zipData.uri)
            put("file_size", zipData.length)
            put("file_md5", zipData.md5)
        })
        // data.json must hold a JSON object, or the JSONObject constructor throws JSONException.
        json.put("text_template", JSONObject(data.json))
    }

    private fun putCoverFields(json: JSONObject) {
        // Cover and video are both optional, and each is omitted when its info is null.
        taskData.coverInfo?.let { cover ->
            json.put("cover", JSONObject().apply {
                put("image_uri", cover.uri)
                put("width", cover.width)
                put("height", cover.height)
            })
        }
        taskData.videoInfo?.let { video ->
            json.put("video", JSONObject().apply {
                put("video_id", video.videoId)
                put("duration", video.duration)
                put("video_size_type", video.orientation)
            })
        }
    }

    private fun putLargeImageField(json: JSONObject) {
        // Omitted when there is no thumbnail info, so the body then carries only the common
        // fields.
        taskData.thumbnailInfo?.let { icon ->
            json.put("large_image", JSONObject().apply {
                put("image_uri", icon.uri)
                put("width", icon.width)
                put("height", icon.height)
            })
        }
    }
}
