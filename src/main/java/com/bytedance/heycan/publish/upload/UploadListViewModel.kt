package com.bytedance.heycan.publish.upload

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bytedance.heycan.diff.differsFrom
import com.bytedance.heycan.diff.minus
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.upload.task.PublishResult
import com.bytedance.heycan.publish.upload.task.PublishTaskManager
import com.bytedance.heycan.publish.upload.task.TaskData
import com.bytedance.heycan.task.TaskListener
import com.bytedance.heycan.task.TaskState
import com.bytedance.heycan.ui.event.SingleLiveEvent

class UploadListViewModel : ViewModel() {

    var type: Int = 0

    private lateinit var publishTaskManager: PublishTaskManager

    val canPublish = MutableLiveData<Boolean>()

    val countData = MutableLiveData<Int>()

    // index: publishing->0; waiting->1; failed->2; inserted items->3; deleted items->4
    val adapterUpdates = SingleLiveEvent<Array<ArrayList<*>>>()

    private val publishingTasks = ArrayList<TaskData>()
    private val failedTasks = ArrayList<TaskData>()
    private val waitingTasks = ArrayList<TaskData>()

    /**
     * Any status event rebuilds all lists; the status is ignored.
     */
    private val refreshListener = fun(status: Int) {
        refreshLists(type)
    }

    /**
     * Only kind 0 is checked, and an empty list counts as all finished.
     */
    fun isAllFinished(): Boolean {
        publishTaskManager.getTasks(type, 0).forEach {
            if (it.state == TaskState.STATE_IDLE || it.state == TaskState.STATE_PROCESSING) return false
        }
        return true
    }

    private val taskListener = object : TaskListener<Media, PublishResult, TaskData> {
        override fun onStateChanged(taskData: TaskData, state: TaskState) {
            canPublish.value = isAllFinished()
        }

        override fun onProgressChanged(taskData: TaskData, progress: Int) {
        }
    }

    fun bindTaskManager(id: Int, publishTaskManager: PublishTaskManager) {
        type = id
        this.publishTaskManager = publishTaskManager
        // publishTaskManager must be assigned first because refreshLists reads it.
        refreshLists(type)
        canPublish.value = isAllFinished()
        publishTaskManager.addStatusListener(refreshListener)
        publishTaskManager.addListener(taskListener)
    }

    fun refreshLists(type: Int) {
        // Snapshots of the previous contents, used to diff against the rebuilt lists.
        val previewPublishing = ArrayList(publishingTasks)
        val previewWaiting = ArrayList(waitingTasks)
        val previewFailed = ArrayList(failedTasks)
        publishingTasks.clear()
        waitingTasks.clear()
        failedTasks.clear()
        publishTaskManager.getTasks(type, 0).forEach {
            publishingTasks.add(it)
        }
        publishTaskManager.getTasks(type, 1).forEach {
            waitingTasks.add(it)
        }
        val originFailedTasks = publishTaskManager.getTasks(type, 2)
        // Keeps at most the last 30 failed tasks, newest first: with 45 tasks, indices 44 down to
        // 15 are kept.
        val startFailedIndex = if (originFailedTasks.size > 30) originFailedTasks.size - 30 else 0
        for (i in startFailedIndex until originFailedTasks.size) {
            failedTasks.add(0, originFailedTasks[i])
        }
        // The count uses the trimmed failed list.
        countData.value = publishingTasks.size + waitingTasks.size + failedTasks.size
        //the adapter updates only when the list changed
        if (previewPublishing differsFrom publishingTasks
            || previewWaiting differsFrom waitingTasks
            || previewFailed differsFrom failedTasks
        ) {
            val insertedItems = ArrayList<Pair<TaskData, Int>>()
            val deletedItems = ArrayList<Pair<TaskData, Int>>()
            if (previewPublishing differsFrom publishingTasks) {
                val deleted = previewPublishing minus publishingTasks
                // Positions are recorded only for pure removals: if 2 items go and 1 arrives, 2
                // deletions do not match the size change of 1, so none are recorded.
                if (deleted.size == previewPublishing.size - publishingTasks.size) {
                    deleted.forEach { deletedItems.add(it.first to it.second + 1) }
                }
                val inserted = publishingTasks minus previewPublishing
                if (inserted.size == publishingTasks.size - previewPublishing.size) {
                    inserted.forEach { insertedItems.add(it.first to it.second + 1) }
                }
            }
            if (previewWaiting differsFrom waitingTasks) {
                val deleted = previewWaiting minus waitingTasks
                if (deleted.size == previewWaiting.size - waitingTasks.size) {
                    // Each section has one extra row before it: with 2 publishing tasks, waiting
                    // index 0 is position 4. Deletions use the old sizes and insertions use the
                    // new sizes.
                    deleted.forEach { deletedItems.add(it.first to it.second + 2 + previewPublishing.size) }
                }
                val inserted = waitingTasks minus previewWaiting
                if (inserted.size == waitingTasks.size - previewWaiting.size) {
                    inserted.forEach { insertedItems.add(it.first to it.second + 2 + publishingTasks.size) }
                }
            }
            if (previewFailed differsFrom failedTasks) {
                val deleted = previewFailed minus failedTasks
                if (deleted.size == previewFailed.size - failedTasks.size) {
                    deleted.forEach { deletedItems.add(it.first to it.second + 3 + previewPublishing.size + previewWaiting.size) }
                }
                val inserted = failedTasks minus previewFailed
                if (inserted.size == failedTasks.size - previewFailed.size) {
                    inserted.forEach { insertedItems.add(it.first to it.second + 3 + publishingTasks.size + waitingTasks.size) }
                }
            }
            // Sends the live lists themselves, which the next refresh clears and refills.
            adapterUpdates.dispatchValue(
                arrayOf<ArrayList<*>>(
                    publishingTasks,
                    waitingTasks,
                    failedTasks,
                    insertedItems,
                    deletedItems
                )
            )
        }
    }

    /**
     * Valid only after bindTaskManager, because publishTaskManager is lateinit.
     */
    fun unbindTaskManager() {
        publishTaskManager.removeStatusListener(refreshListener)
        publishTaskManager.removeListener(taskListener)
    }
}
