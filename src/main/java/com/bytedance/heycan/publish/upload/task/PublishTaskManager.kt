/*
 * Keeps one publish task queue per user id and runs media publishing through it. Each manager
 * wraps a TaskManager whose executors come from TaskExecutorFactory; the manager's database
 * listener is attached as the queue's store only when PublishConfig.enabled is true. A listener
 * registered at construction logs every progress and state change. On success it reports the cost
 * of each executor in the task's tree, and it reports success, failure and pause with details
 * about the media. Most public members pass straight through to the queue, while resumeSavedTasks
 * reloads persisted tasks in a coroutine, at most once per manager.
 */
package com.bytedance.heycan.publish.upload.task

import android.util.Size
import com.bytedance.heycan.diff.getGb18030Length
import com.bytedance.heycan.executor.BaseTaskExecutor
import com.bytedance.heycan.executor.ExecutorGraph
import com.bytedance.heycan.executor.SyncTaskExecutor
import com.bytedance.heycan.publish.api.PublishConfig
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.log.AppLogger
import com.bytedance.heycan.publish.smarttag.SmartTagHelper
import com.bytedance.heycan.publish.upload.task.executor.AudioTrimmingTaskExecutor
import com.bytedance.heycan.publish.upload.task.executor.MergeVideoTaskExecutor
import com.bytedance.heycan.publish.upload.task.executor.PublishTaskExecutor
import com.bytedance.heycan.publish.upload.task.executor.StickerEditTaskExecutor
import com.bytedance.heycan.publish.upload.task.executor.UploadTaskExecutor
import com.bytedance.heycan.publish.upload.task.executor.VideoCoverUploadExecutor
import com.bytedance.heycan.publish.upload.task.executor.VideoEditTaskExecutor
import com.bytedance.heycan.task.STATE_FAILED
import com.bytedance.heycan.task.STATE_PENDING
import com.bytedance.heycan.task.TaskListener
import com.bytedance.heycan.task.TaskManager
import com.bytedance.heycan.task.TaskState
import com.bytedance.heycan.util.CoroutineUtils
import com.bytedance.heycan.util.DeviceInfoUtil
import com.bytedance.heycan.util.media.ImageUtils
import com.bytedance.heycan.util.media.MimeTypes
import com.bytedance.heycan.util.media.VideoUtil
import com.bytedance.heycan.util.report.ReportManager
import java.io.File

/**
 * The constructor is private, so managers are obtained only through instance, which holds one per
 * user id.
 */
class PublishTaskManager private constructor(val userId: Long) {

    companion object {
        /**
         * Spans the same five type codes, 0 to 4, that reportState turns into names.
         */
        val TYPE_RANGE = 0..4
        val STATE_RANGE = 0..2

        /**
         * Keyed by user id and locked by instance on every read and write; entries are never
         * removed here.
         */
        private val instances = HashMap<Long, PublishTaskManager>()

        val instance: PublishTaskManager
            get() {
                val userId = PublishConfig.account.getUserId()
                // Resolved from the current account on every access, so each user id gets its own
                // manager, created on first use and then kept in the map. The task registry starts
                // off the main thread, so the lookup and the creation are one step: one manager a user.
                return synchronized(instances) {
                    instances[userId] ?: PublishTaskManager(userId).also { instances[userId] = it }
                }
            }
    }

    /**
     * Created for every manager even when publishing is disabled; resumeSavedTasks reads its
     * database whether or not it was attached as the store.
     */
    val databaseListener = PublishTaskDatabaseListener(userId)

    private val taskQueue = TaskManager.newBuilder<Media, PublishResult, TaskData>()
            .setExecutorFactory(TaskExecutorFactory)
            .apply {
                // Read once, when the queue is built, so a later change to the flag does not
                // affect a manager that already exists.
                if (PublishConfig.enabled) {
                    setStore(databaseListener)
                }
            }
            .build()

    init {
        // Logs task changes and reports executor timings and the publish status
        taskQueue.addListener(object : TaskListener<Media, PublishResult, TaskData> {
            override fun onProgressChanged(taskData: TaskData, progress: Int) {
                AppLogger.log("PublishTaskManager", "onProgressChanged: taskData($taskData), progress($progress)")
            }

            override fun onStateChanged(taskData: TaskData, state: TaskState) {
                AppLogger.log("PublishTaskManager", "onStateChanged: taskData($taskData), state($state)")
                // Only a successful task gets a cost report, tagged with a format taken from its
                // path; a path matching no type gives an empty format.
                if (state == TaskState.STATE_SUCCESS) {
                    val format = when {
                        MimeTypes.isAudio(taskData.data.path) -> "audio"
                        MimeTypes.isVideo(taskData.data.path) -> "video"
                        MimeTypes.isGif(taskData.data.path) -> "gif"
                        MimeTypes.isImage(taskData.data.path) -> "photo"
                        else -> ""
                    }
                    // This return leaves onStateChanged entirely, so a successful task without an
                    // executor also skips the reportState call below.
                    val executor = taskData.job ?: return
                    // The impl label comes from the top-level executor only and is passed
                    // unchanged to every nested report.
                    reportTaskCost(executor, format, if (executor is ExecutorGraph) "graph" else "sequence")
                }
                reportState(taskData, state)
            }

            // Walks the executor tree depth first and sends one event per node, parent before
            // children. A SyncTaskExecutor holding an upload and a publish executor therefore
            // yields three events: the sequence itself, then the upload, then the publish.
            fun reportTaskCost(executor: BaseTaskExecutor, format: String, impl: String) {
                val report = {
                    ReportManager.reportEventWithData("tech_publish_task_cost", mapOf(
                            "task_type" to taskTypeName(executor),
                            "cost_time" to executor.cost.toString(),
                            "material_format" to format,
                            "file_size" to executor.fileSize,
                            "network_state" to (DeviceInfoUtil.getNetworkState(PublishConfig.application) ?: ""),
                            "impl" to impl
                    ), null)
                }
                // Every branch sends the report for this node; only the two composite kinds also
                // recurse into their children.
                if (executor is SyncTaskExecutor) {
                    report()
                    executor.forEachTask { reportTaskCost(it, format, impl) }
                } else if (executor is ExecutorGraph) {
                    report()
                    executor.forEachExecutor { reportTaskCost(it, format, impl) }
                } else {
                    report()
                }
            }

            // A when picks its first matching branch, so an executor that matches several types
            // gets the earliest name. Composites build their name from their children recursively,
            // each followed by a comma, so a sequence of upload then publish is named
            // "sequence:[upload,publish,]". Graphs use the same "sequence:[" prefix.
            fun taskTypeName(executor: BaseTaskExecutor): String {
                return when (executor) {
                    is VideoCoverUploadExecutor -> "cover_upload"
                    is UploadTaskExecutor -> "upload"
                    is VideoEditTaskExecutor -> "video_adjust"
                    is StickerEditTaskExecutor -> "image_adjust"
                    is AudioTrimmingTaskExecutor -> "audio_trimming"
                    is MergeVideoTaskExecutor -> "merge_video_audio"
                    is PublishTaskExecutor -> "publish"
                    is SyncTaskExecutor -> {
                        val sb = StringBuilder("sequence:[")
                        executor.forEachTask { sb.append(taskTypeName(it)).append(",") }
                        sb.append("]").toString()
                    }
                    is ExecutorGraph -> {
                        val sb = StringBuilder("sequence:[")
                        executor.forEachExecutor { sb.append(taskTypeName(it)).append(",") }
                        sb.append("]").toString()
                    }
                    else -> "unknown"
                }
            }
        })
    }

    /**
     * These counters read the queue each time they are accessed and are not cached.
     */
    val status: Int
        get() {
            return taskQueue.getCurrentTaskStatus()
        }

    val executingCount: Int
        get() {
            return taskQueue.getCurrentExecutingTaskCount()
        }

    val totalCount: Int
        get() {
            return taskQueue.getTotalTaskCount()
        }

    val successCount: Int
        get() {
            return taskQueue.getSuccessCount()
        }

    fun pauseEverything() {
        taskQueue.pauseEverything()
    }

    /**
     * Chooses the media type to show, using the first of executing, pending and failed tasks that
     * contains any sticker, video or audio tasks. Within that group the order of preference is
     * fixed (sticker, then video, then audio) and the counts do not decide it. If nothing is found
     * the result is 0.
     */
    val dominantType: Int
        get() {
            var type = 0
            var stickerCount = 0
            var videoCount = 0
            var audioCount = 0
            taskQueue.getCurrentExecutingTasks().forEach {
                // Types 3 and 4 are not counted, so a queue holding only those types falls through
                // to the default of 0.
                when (it.data.type) {
                    0 -> stickerCount++
                    1 -> videoCount++
                    2 -> audioCount++
                    else -> return@forEach
                }
            }
            // Pending tasks are checked only when no executing task is of types 0 to 2. For
            // example, if one video is executing and three stickers are pending, the result is
            // still 1.
            if (stickerCount == 0 && videoCount == 0 && audioCount == 0) {
                stickerCount = taskQueue.getTasks(0, STATE_PENDING).size
                videoCount = taskQueue.getTasks(1, STATE_PENDING).size
                audioCount = taskQueue.getTasks(2, STATE_PENDING).size
            }
            if (stickerCount == 0 && videoCount == 0 && audioCount == 0) {
                stickerCount = taskQueue.getTasks(0, STATE_FAILED).size
                videoCount = taskQueue.getTasks(1, STATE_FAILED).size
                audioCount = taskQueue.getTasks(2, STATE_FAILED).size
            }
            // For example, if one sticker and five videos are counted, the result is 0, because
            // the sticker branch is checked first.
            if (stickerCount > 0) {
                type = 0
            } else if (videoCount > 0) {
                type = 1
            } else if (audioCount > 0) {
                type = 2
            }
            return type
        }

    val executingTasks: ArrayList<TaskData>
        get() {
            return taskQueue.getCurrentExecutingTasks()
        }

    val waitingTasks: ArrayList<TaskData>
        get() {
            return taskQueue.getCurrentWaitingTasks()
        }

    fun startTask(taskData: TaskData) {
        taskQueue.startTask(taskData)
    }

    /**
     * resumeSavedTasks passes save = false for tasks it has just read from the database.
     */
    fun addTaskAt(taskData: TaskData, state: Int = STATE_PENDING, save: Boolean = true) {
        taskQueue.addTask(taskData, state, save)
    }

    fun pauseTask(taskData: TaskData) {
        taskQueue.pauseTask(taskData)
    }

    fun retryTask(taskData: TaskData) {
        taskQueue.retryTask(taskData)
    }

    fun removeTask(taskData: TaskData) {
        taskQueue.removeTask(taskData)
    }

    fun startAll(type: Int) {
        taskQueue.startAll(type)
    }

    fun pauseAll(type: Int) {
        taskQueue.pauseAll(type)
    }

    fun retryFailed(type: Int) {
        taskQueue.retryFailed(type)
    }

    fun getTasks(type: Int, state: Int): List<TaskData> {
        return taskQueue.getTasks(type, state)
    }

    fun addListener(listener: TaskListener<Media, PublishResult, TaskData>) {
        taskQueue.addListener(listener)
    }

    fun removeListener(listener: TaskListener<Media, PublishResult, TaskData>) {
        taskQueue.removeListener(listener)
    }

    fun addStatusListener(listener: (Int) -> Unit) {
        taskQueue.addStatusListener(listener)
    }

    fun removeStatusListener(listener: (Int) -> Unit) {
        taskQueue.removeStatusListener(listener)
    }

    /**
     * Loads every stored publish entity off the calling thread and adds each back to the queue
     * without saving it again. The flag is set before loading, so a second call, or a retry after
     * a failed load, returns early and does nothing. A null result from the DAO adds no tasks.
     */
    fun resumeSavedTasks() = CoroutineUtils.launchInScope {
        if (savedTasksRestored) {
            return@launchInScope
        }
        savedTasksRestored = true

        databaseListener.database.let {
            // The DAO query runs inside withScope, and the loop below waits for its result.
            val entities = CoroutineUtils.withScope { it.publishDao().getAll() }
            entities?.forEach { entity ->
                addTaskAt(TaskData(entity.mediaType, entity.toMedia()), entity.index, false)
            }
        }
    }

    // Set once the saved tasks have been restored, so they are only restored once
    var savedTasksRestored = false

    /**
     * Runs in a coroutine for each state change but sends an event only for success, failure and
     * pause; every other state returns before any media is read.
     */
    fun reportState(taskData: TaskData, state: TaskState) = CoroutineUtils.launchInScope {
        val kind = when (taskData.data.type) {
            0 -> "sticker"
            1 -> "video"
            2 -> "audio"
            3 -> "text_template"
            4 -> "image"
            else -> ""
        }

        val status = when (state) {
            TaskState.STATE_SUCCESS -> "success"
            TaskState.STATE_FAILED -> "fail"
            TaskState.STATE_PAUSE -> "pause"
            else -> {
                return@launchInScope
            }
        }

        val media = taskData.data
        var materialDuration = 0L
        // Size and duration are read inside withScope. A video yields its duration, an image
        // yields its GIF duration, and any other path, such as audio, reports a 0x0 size and a
        // duration of 0.
        val size = if (MimeTypes.isVideo(media.path)) {
            CoroutineUtils.withScope {
                materialDuration = VideoUtil.getDuration(media.path)
                VideoUtil.getVideoSize(media.path)
            }
        } else if (MimeTypes.isImage(media.path)) {
            CoroutineUtils.withScope {
                materialDuration = ImageUtils.getGifDuration(media.path)
                ImageUtils.getImageSize(media.path)
            }
        } else {
            Size(0, 0)
        }

        var isTimeTailor = false
        var isRotated = false
        // Stays "-1" when the media has no metadata or the metadata JSON has no
        // extParams.adjustParam object.
        var displaySize = "-1"
        media.metadata?.let {
            // Counts as trimmed unless the range starts at 0 and spans 5000. Begin 0 and end 3000
            // gives true, begin 1000 and end 6000 gives true, and begin 0 and end 5000 gives
            // false.
            isTimeTailor = it.end - it.begin != 5000 || it.begin != 0
            it.toJson().optJSONObject("extParams")?.optJSONObject("adjustParam")?.let { adjustParam ->
                displaySize = adjustParam.optString("ratioType")
                isRotated = adjustParam.optDouble("rotation") != 0.0
            }
        }

        // A resource id is reported only for successful tasks, and an empty string is used when
        // the result or its id is missing.
        val materialId = if (state == TaskState.STATE_SUCCESS) (taskData.result?.resourceId ?: "") else ""

        val selectedTags = SmartTagHelper.get().getSelectedTags(media)
        // One flag per tag, in the same order as media.tags, set to 1 when that tag is among the
        // selected ones. Tags [a, b] with b selected give "0,1".
        val tagList = ArrayList<Int>()
        for (tag in media.tags) {
            tagList.add(if (selectedTags.contains(tag)) 1 else 0)
        }

        // title_length halves the GB18030 length with integer division, so 5 becomes 2.
        // edit_duration also divides by 1000 with integer division before it is turned into a
        // string.
        ReportManager.reportEventWithData("material_publish_status", mapOf(
                "status" to status,
                "material_id" to materialId,
                "material_type" to kind,
                "material_size" to File(media.path).length(),
                "resolution_width" to size.width,
                "resolution_height" to size.height,
                "material_duration" to materialDuration,
                "title_length" to (getGb18030Length(media.title) / 2),
                "hashtag_cnt" to media.tags.size,
                "hashtag_list" to media.tags.joinToString(","),
                "is_algorithm" to tagList.joinToString(","),
                "is_original" to if (media.selected) 1 else 0,
                "error_type" to "",
                "edit_duration" to (media.duration / 1000).toString(),
                "is_time_tailor" to if (isTimeTailor) 1 else 0,
                "is_rotated" to if (isRotated) 1 else 0,
                "display_size_edit" to displaySize
        ), null)
    }
}
