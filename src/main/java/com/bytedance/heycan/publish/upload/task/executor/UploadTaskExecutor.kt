/*
 * Lets several executors share one upload per local file path. A static result cache lets a later
 * executor for the same path finish at once with the stored JSON result. A static per-path list of
 * waiting executors makes only the first one call the uploader. The uploader's callbacks go to an
 * UploadBroadcaster that holds that list, and updateState maps each reported state, caches
 * successful results and takes the executor off the list. Cancel and pause remove one executor,
 * and they stop the upload only when no other executor still waits on that path.
 */
package com.bytedance.heycan.publish.upload.task.executor

import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.upload2.UploadListener
import com.bytedance.heycan.publish.log.AppLogger
import com.bytedance.heycan.task.TaskState
import com.bytedance.heycan.executor.BaseTaskExecutor
import com.bytedance.heycan.util.thread.MainThreadUtils
import java.io.File
import org.json.JSONObject

internal open class UploadTaskExecutor(
    path: String,
    private val resultFilter: ((JSONObject) -> Boolean)?
) : BaseTaskExecutor(path, 34f), UploadListener {

    companion object {
        private const val TAG = "UploadTaskExecutor"

        /**
         * 上传结果缓存。目的是让上传同一个本地文件的任务共用同一个上传结果，
         * 避免重复上传
         */
        private val resultCache = HashMap<String, JSONObject>()

        /**
         * 正在上传任务缓存。
         */
        private val uploadingMap = HashMap<String, ArrayList<UploadTaskExecutor>>()
    }

    var path: String = path
        protected set

    /**
     * The broadcaster reads this field to decide whether to forward a callback. Only IDLE and
     * PROCESSING executors receive one, so once an executor reaches SUCCESS, FAILED, CANCEL or
     * PAUSE, it gets no further upload updates.
     */
    private var uploadState: TaskState = TaskState.STATE_IDLE

    override fun start() {
        // A hit means another executor already uploaded this path, so SUCCESS is reported at once
        // with the same JSON and no upload starts.
        val cachedResult = resultCache[path]
        if (cachedResult != null) {
            updateState(TaskState.STATE_SUCCESS, cachedResult)
        } else {
            /**
             * 正在上传任务缓存
             */
            updateState(TaskState.STATE_IDLE)
            // The state was just set to IDLE so the broadcaster will forward to this executor. The
            // list is created on first use and stored in uploadingMap, where later executors for
            // the same path find it.
            val executorList =
                uploadingMap[path] ?: kotlin.run {
                    val arrayList = ArrayList<UploadTaskExecutor>()
                    uploadingMap[path] = arrayList
                    arrayList
                }
            executorList.add(this)
            // Only the first executor for a path starts the uploader. For example, three tasks on
            // one file make the list size 1, 2 and 3 but give one startUpload call. The
            // broadcaster keeps the live list, so executors added later also get its callbacks.
            if (executorList.size == 1) {
                AppLogger.log(TAG, "start: path = $path")
                PublishConfig.uploader.startUpload(path, UploadBroadcaster(executorList))
            }
        }
    }

    /**
     * CANCEL is set first so the broadcaster stops forwarding to this executor. The upload itself
     * is cancelled only if this was the last executor waiting, so other tasks on the same path
     * keep going.
     */
    override fun cancel() {
        updateState(TaskState.STATE_CANCEL)
        uploadingMap[path]?.let {
            it.remove(this)
            /**
             * 没有其他等待当前path的上传任务，此时取消上传
             */
            if (it.isEmpty()) {
                PublishConfig.uploader.cancelUpload(path)
            }
        }
    }

    /**
     * Mirrors cancel: the shared upload is paused only when no other executor still waits on the
     * path.
     */
    override fun pause() {
        updateState(TaskState.STATE_PAUSE)
        uploadingMap[path]?.let {
            it.remove(this)
            /**
             * 没有其他等待当前path的上传任务，此时暂停上传
             */
            if (it.isEmpty()) {
                PublishConfig.uploader.pauseUpload(path)
            }
        }
    }

    override fun onProgress(progress: Int) {
        AppLogger.log(TAG, "onProgressChanged: Path($path).progress = $progress")
        notifyProgress(progress)
    }

    /**
     * Maps each uploader state one to one onto a TaskState, with uploading becoming PROCESSING,
     * then handles it like any other state change.
     */
    override fun onStateChanged(state: UploadListener.UploadState, json: JSONObject?) {
        val taskState =
            when (state) {
                UploadListener.UploadState.STATE_IDLE -> TaskState.STATE_IDLE
                UploadListener.UploadState.STATE_UPLOADING -> TaskState.STATE_PROCESSING
                UploadListener.UploadState.STATE_FAILED -> TaskState.STATE_FAILED
                UploadListener.UploadState.STATE_SUCCESS -> TaskState.STATE_SUCCESS
            }
        updateState(taskState, json)
    }

    /**
     * Records the state for the broadcaster's check. On success it caches the result under path
     * for later executors and, on success or failure, posts this executor's removal from the
     * waiting list to the main thread. If resultFilter rejects a result, it still caches the
     * result, reports FAILED and returns early, which skips the removal and the final report.
     */
    protected fun updateState(state: TaskState, result: JSONObject? = null) {
        this.uploadState = state
        when (state) {
            TaskState.STATE_SUCCESS -> {
                if (result != null) {
                    resultCache[path] = result
                    if (resultFilter != null && !resultFilter.invoke(result)) {
                        // uploadState stays SUCCESS here, so the broadcaster stops forwarding callbacks
                        // to this executor even though FAILED is reported.
                        onStateChanged(TaskState.STATE_FAILED)
                        AppLogger.log(TAG, "updateState: Path($path).state = $state")
                        return
                    }
                }
                MainThreadUtils.postOnMainThread {
                    uploadingMap[path]?.remove(this)
                }
            }
            TaskState.STATE_FAILED -> {
                AppLogger.logError(TAG, "updateState: exist = " + File(path).exists(), null)
                MainThreadUtils.postOnMainThread {
                    uploadingMap[path]?.remove(this)
                }
            }
            else -> {
            }
        }
        onStateChanged(state)
        AppLogger.log(TAG, "updateState: Path($path).state = $state")
    }

    /**
     * Holds the same list object stored in uploadingMap, so it reaches every executor that joined
     * the path. Executors that are no longer idle or processing are skipped.
     */
    class UploadBroadcaster(private val list: ArrayList<UploadTaskExecutor>) : UploadListener {
        override fun onProgress(progress: Int) {
            list.forEach {
                when (it.uploadState) {
                    TaskState.STATE_PROCESSING, TaskState.STATE_IDLE -> {
                        it.onProgress(progress)
                    }
                    else -> {
                    }
                }
            }
        }

        override fun onStateChanged(state: UploadListener.UploadState, json: JSONObject?) {
            list.forEach {
                when (it.uploadState) {
                    TaskState.STATE_PROCESSING, TaskState.STATE_IDLE -> {
                        it.onStateChanged(state, json)
                    }
                    else -> {
                    }
                }
            }
        }
    }

    override fun toString(): String = TAG

}
