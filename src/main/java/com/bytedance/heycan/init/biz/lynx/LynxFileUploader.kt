/*
 * Runs uploads keyed by caller-chosen task ids and reports their lifecycle to one listener as
 * JSON. upload picks an image uploader or a generic file uploader, stores it in a map, starts it
 * and emits a start event. Success and failure callbacks emit their event and drop the task from
 * the map, and cancel closes whatever is still stored. Every event passes through dispatchState as
 * {"state", "data":{"id", ...}} under the name "uploadStateChanged".
 */
package com.bytedance.heycan.init.biz.lynx

import com.bytedance.heycan.delegate.AppLogger
import com.bytedance.heycan.uploader.core.ImageUploader
import com.bytedance.heycan.uploader.core.MediaUploader
import com.bytedance.heycan.uploader.core.Uploader
import com.bytedance.heycan.uploader.type.FileType
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

internal class LynxFileUploader {

    /**
     * Holds uploads not yet finished, failed or cancelled; entries are added in upload and removed
     * by uploader callbacks or cancel.
     */
    private val tasks = ConcurrentHashMap<Int, Uploader>()

    /**
     * While null, events are only written to the debug log.
     */
    var onStateChanged: ((event: String, data: JSONObject) -> Unit)? = null

    fun upload(taskId: Int, path: String, isImage: Boolean) {
        // Invalid input is reported as a fail event with errCode -1 instead of throwing; nothing
        // is stored and no start event follows.
        if (taskId < 0) {
            notifyFailure(taskId, -1, "task id error")
            return
        }
        if (path.isEmpty()) {
            notifyFailure(taskId, -1, "path is empty")
            return
        }
        val uploader: Uploader = createTask(taskId, path, isImage)
        // A repeated task id replaces the stored uploader, so a later cancel closes only the
        // newest one.
        tasks[taskId] = uploader
        uploader.start()
        notifyStart(taskId)
    }

    private fun createTask(taskId: Int, path: String, isImage: Boolean): Uploader {
        return if (isImage) {
            createUploadTask(taskId, path)
        } else {
            createFileTask(taskId, path)
        }
    }

    private fun createUploadTask(taskId: Int, path: String): Uploader {
        return ImageUploader.withFilePath(path)
            .onSuccess { tosKey ->
                notifySuccess(taskId, tosKey)
                removeTask(taskId)
            }
            .onFailed {
                // Failures from both uploaders use errCode -1; only the message differs.
                notifyFailure(taskId, -1, it)
                removeTask(taskId)
            }
            .onProgress {
                notifyProgress(taskId, it)
            }
            .createUploader()
    }

    private fun createFileTask(taskId: Int, path: String): Uploader {
        return MediaUploader.create(path)
            .setMediaType(FileType.TYPE_FILE)
            .setOnSuccess { storeUri, _, _ ->
                notifySuccess(taskId, storeUri)
                removeTask(taskId)
            }
            .setOnProgress {
                notifyProgress(taskId, it)
            }
            .setOnFailed {
                notifyFailure(taskId, -1, it)
                removeTask(taskId)
            }
            .build()
    }

    fun cancel(taskId: Int) {
        // A cancel event is sent even when no task was stored, such as after the upload already
        // succeeded or failed, in which case nothing is closed.
        removeTask(taskId)?.close()
        notifyCancel(taskId)
    }

    fun removeTask(taskId: Int): Uploader? {
        return tasks.remove(taskId)
    }

    fun notifySuccess(taskId: Int, tosKey: String?) {
        dispatchState(EVENT_SUCCESS, createTaskInfo(taskId).apply {
            put(KEY_TOS_KEY, tosKey)
        })
    }

    fun notifyProgress(taskId: Int, progress: Int) {
        dispatchState(EVENT_PROCESS, createTaskInfo(taskId).apply {
            put(KEY_PROGRESS, progress)
        })
    }

    fun notifyFailure(taskId: Int, errCode: Int, errMsg: String?) {
        dispatchState(EVENT_FAIL, createTaskInfo(taskId).apply {
            put(KEY_ERR_CODE, errCode)
            // A null message is sent as an empty string so errMsg is always present.
            put(KEY_ERR_MSG, errMsg ?: "")
        })
    }

    private fun notifyStart(taskId: Int) {
        dispatchState(EVENT_START, createTaskInfo(taskId))
    }

    private fun notifyCancel(taskId: Int) {
        dispatchState(EVENT_CANCEL, createTaskInfo(taskId))
    }

    private fun dispatchState(state: String, data: JSONObject) {
        // Example: notifyProgress(3, 40) sends {"state":"process","data":{"id":3,"progress":40}}
        // with the event name "uploadStateChanged".
        val result = JSONObject().apply {
            put(KEY_STATE, state)
            put(KEY_DATA, data)
        }
        AppLogger.logDebug(TAG, "on state changed, send to js, args: $result")
        onStateChanged?.invoke(LYNX_UPLOAD_EVENT, result)
    }

    private fun createTaskInfo(taskId: Int): JSONObject {
        return JSONObject().apply {
            put(KEY_ID, taskId)
        }
    }

    companion object {
        private const val TAG = "LynxFileUploader"

        private const val LYNX_UPLOAD_EVENT = "uploadStateChanged"

        private const val EVENT_SUCCESS = "success"
        /**
         * The progress state string is "process", which listeners must match.
         */
        private const val EVENT_PROCESS = "process"
        private const val EVENT_FAIL = "fail"
        private const val EVENT_START = "start"
        private const val EVENT_CANCEL = "cancel"

        private const val KEY_DATA = "data"
        private const val KEY_STATE = "state"
        private const val KEY_ID = "id"
        private const val KEY_TOS_KEY = "tosKey"
        private const val KEY_ERR_CODE = "errCode"
        private const val KEY_ERR_MSG = "errMsg"
        private const val KEY_PROGRESS = "progress"
    }
}
