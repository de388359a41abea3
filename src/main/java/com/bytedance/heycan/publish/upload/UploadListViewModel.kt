/*
 * Keeps the publishing, failed and succeeded tasks of one type from a PublishTaskManager and turns
 * each change into one adapter update. bindTaskManager must run first: it sets the type and
 * manager, fills the lists and registers two listeners, which unbindTaskManager removes again.
 * Every status event from the manager calls refreshLists. It rebuilds the three lists and updates
 * countData. When any list differs from before, it dispatches the lists plus inserted and deleted
 * (task, adapter position) pairs through adapterUpdates. State changes only recompute canPublish
 * through isAllFinished.
 */
package com.bytedance.heycan.publish.upload

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.bytedance.heycan.diff.differsFrom
import com.bytedance.heycan.diff.minus
import com.bytedance.heycan.publish.data.Media
import com.bytedance.heycan.publish.upload.task.PublishResult
import com.bytedance.heycan.publish.upload.task.PublishTaskManager
import com.bytedance.heycan.publish.upload.task.TaskData
import com.bytedance.heycan.task.STATE_FAILED
import com.bytedance.heycan.task.STATE_PENDING
import com.bytedance.heycan.task.STATE_SUCCESS
import com.bytedance.heycan.task.TaskListener
import com.bytedance.heycan.task.TaskState
import com.bytedance.heycan.ui.event.SingleLiveEvent

class UploadListViewModel : ViewModel() {

    /**
     * Set by bindTaskManager; refreshListener reads it, so each refresh uses the bound type.
     */
    var type: Int = 0

    private lateinit var publishTaskManager: PublishTaskManager

    val canPublish = MutableLiveData<Boolean>()

    val countData = MutableLiveData<Int>()

    // index: publishing->0; failed->1; success->2; inserted items->3; deleted items->4
    val adapterUpdates = SingleLiveEvent<Array<ArrayList<*>>>()

    /**
     * Rebuilt in place by refreshLists and passed out by reference in adapterUpdates, so receivers
     * hold the same list objects that the next refresh clears.
     */
    private val publishingTasks = ArrayList<TaskData>()
    private val successTasks = ArrayList<TaskData>()
    private val failedTasks = ArrayList<TaskData>()

    /**
     * Any status event rebuilds all lists; the status is ignored.
     */
    private val refreshListener = fun(status: Int) {
        refreshLists(type)
    }

    /**
     * Returns false as soon as a pending task is idle or processing, and true when none is,
     * including when there are no pending tasks.
     */
    fun isAllFinished(): Boolean {
        publishTaskManager.getTasks(type, STATE_PENDING).forEach {
            if (it.state == TaskState.STATE_IDLE || it.state == TaskState.STATE_PROCESSING) return false
        }
        return true
    }

    private val taskListener = object : TaskListener<Media, PublishResult, TaskData> {
        override fun onStateChanged(taskData: TaskData, state: TaskState) {
            // The state argument is ignored: canPublish is recomputed over all pending tasks of
            // this type.
            canPublish.value = isAllFinished()
        }

        override fun onProgressChanged(taskData: TaskData, progress: Int) {
        }
    }

    /**
     * Must run before refreshLists, isAllFinished or unbindTaskManager, which read the lateinit
     * manager. The lists are filled before the listeners are added, so the first refresh compares
     * against empty lists.
     */
    fun bindTaskManager(id: Int, publishTaskManager: PublishTaskManager) {
        type = id
        this.publishTaskManager = publishTaskManager
        refreshLists(type)
        canPublish.value = isAllFinished()
        publishTaskManager.addStatusListener(refreshListener)
        publishTaskManager.addListener(taskListener)
    }

    fun refreshLists(type: Int) {
        // Copies are needed because the fields are cleared and refilled in place below; comparing
        // against the fields themselves would never show a change.
        val previousPublishing = ArrayList(publishingTasks)
        val previousFailed = ArrayList(failedTasks)
        val previousSuccess = ArrayList(successTasks)
        publishingTasks.clear()
        failedTasks.clear()
        successTasks.clear()
        publishTaskManager.getTasks(type, STATE_PENDING).forEach {
            publishingTasks.add(it)
        }
        publishTaskManager.getTasks(type, STATE_FAILED).forEach {
            failedTasks.add(it)
        }
        val allSuccessTasks = publishTaskManager.getTasks(type, STATE_SUCCESS)
        // Keeps at most the last 30 succeeded tasks, newest first: with 45 tasks, indices 44 down to
        // 15 are kept.
        val startSuccessIndex = if (allSuccessTasks.size > 30) allSuccessTasks.size - 30 else 0
        for (i in startSuccessIndex until allSuccessTasks.size) {
            successTasks.add(0, allSuccessTasks[i])
        }
        // The count uses the trimmed success list.
        countData.value = publishingTasks.size + failedTasks.size + successTasks.size
        //the adapter updates only when the list changed
        if (previousPublishing differsFrom publishingTasks
            || previousFailed differsFrom failedTasks
            || previousSuccess differsFrom successTasks
        ) {
            val insertedItems = ArrayList<Pair<TaskData, Int>>()
            val deletedItems = ArrayList<Pair<TaskData, Int>>()
            if (previousPublishing differsFrom publishingTasks) {
                val deleted = previousPublishing minus publishingTasks
                // Positions are kept only when the number of removed items equals how much the
                // section shrank. For example, when one of 2 tasks leaves and another enters, 1
                // deletion does not match a size change of 0, so no deletions are listed for that
                // section. The publishing section's first task sits at position 1, after one row
                // before it.
                if (deleted.size == previousPublishing.size - publishingTasks.size) {
                    deleted.forEach { deletedItems.add(it.first to it.second + 1) }
                }
                val inserted = publishingTasks minus previousPublishing
                if (inserted.size == publishingTasks.size - previousPublishing.size) {
                    inserted.forEach { insertedItems.add(it.first to it.second + 1) }
                }
            }
            if (previousFailed differsFrom failedTasks) {
                val deleted = previousFailed minus failedTasks
                if (deleted.size == previousFailed.size - failedTasks.size) {
                    // Each section has one extra row before it: with 2 publishing tasks, failed
                    // index 0 is position 4. Deletions use the old sizes and insertions use the
                    // new sizes.
                    deleted.forEach { deletedItems.add(it.first to it.second + 2 + previousPublishing.size) }
                }
                val inserted = failedTasks minus previousFailed
                if (inserted.size == failedTasks.size - previousFailed.size) {
                    inserted.forEach { insertedItems.add(it.first to it.second + 2 + publishingTasks.size) }
                }
            }
            if (previousSuccess differsFrom successTasks) {
                val deleted = previousSuccess minus successTasks
                if (deleted.size == previousSuccess.size - successTasks.size) {
                    // Success rows come after three extra rows: with 2 publishing and 1 failed
                    // task before the change, old success index 0 was position 0 + 3 + 2 + 1 = 6.
                    deleted.forEach { deletedItems.add(it.first to it.second + 3 + previousPublishing.size + previousFailed.size) }
                }
                val inserted = successTasks minus previousSuccess
                if (inserted.size == successTasks.size - previousSuccess.size) {
                    inserted.forEach { insertedItems.add(it.first to it.second + 3 + publishingTasks.size + failedTasks.size) }
                }
            }
            adapterUpdates.dispatchValue(
                arrayOf<ArrayList<*>>(
                    publishingTasks,
                    failedTasks,
                    successTasks,
                    insertedItems,
                    deletedItems
                )
            )
        }
    }

    fun unbindTaskManager() {
        publishTaskManager.removeStatusListener(refreshListener)
        publishTaskManager.removeListener(taskListener)
    }
}
