/*
 * Holds screen state for the upload list. It offers one-shot events for refresh, expand, collapse,
 * confirm, upload, retry and finish, and LiveData for the latest upload status, the expanded flag
 * and whether any task is checked. startListening and stopListening must be paired so the callback
 * added to the shared task manager is removed again; between them each status change is written to
 * uploadStatus.
 */
package com.bytedance.heycan.publish.upload

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.bytedance.heycan.publish.upload.task.PublishTaskManager
import com.bytedance.heycan.task.STATE_FAILED
import com.bytedance.heycan.task.STATE_PENDING
import com.bytedance.heycan.task.TaskState
import com.bytedance.heycan.ui.event.SingleLiveEvent

class PublishUploadViewModel : ViewModel() {

    companion object {
    }

    /**
     * The shared singleton manager, also read by the status banner.
     */
    val taskManager = PublishTaskManager.instance

    val refreshEvent = SingleLiveEvent<Unit>()

    /**
     * 展开
     */
    val expandEvent = SingleLiveEvent<Unit>()

    /**
     * 收起
     */
    val collapseEvent = SingleLiveEvent<Unit>()

    val confirmEvent = SingleLiveEvent<Unit>()

    val uploadEvent = SingleLiveEvent<Unit>()

    val retryEvent = SingleLiveEvent<Unit>()

    val finishEvent = SingleLiveEvent<Unit>()

    /**
     * 上传状态
     */
    val uploadStatus = MutableLiveData<Int>()

    /**
     * 是否已展开
     */
    val expandedState = MutableLiveData<Boolean>()

    val hasChecked = MutableLiveData<Boolean>()

    /**
     * Kept in a field so removeStatusListener receives the same instance that was added; a new
     * lambda would be a different object.
     */
    private val statusCallback: (Int) -> Unit = {
        uploadStatus.value = it
    }

    fun startListening() {
        taskManager.addStatusListener(statusCallback)
    }

    fun stopListening() {
        taskManager.removeStatusListener(statusCallback)
    }

    fun refresh() {
        refreshEvent.dispatchValue()
    }

    /**
     * A null expandedState counts as collapsed, so the first toggle expands and fires expandEvent.
     */
    fun toggleExpanded() {
        if (expandedState.value == true) {
            expandedState.value = false
            collapseEvent.dispatchValue()
        } else {
            expandedState.value = true
            expandEvent.dispatchValue()
        }
    }

    fun notifyFinished() {
        finishEvent.dispatchValue()
    }

    fun updateHasChecked() {
        var hasChecked = false
        // Stops at the first type where any task in group 0 or 1 has checked set.
        for (type in PublishTaskManager.TYPE_RANGE) {
            for (groupType in arrayOf(STATE_PENDING, STATE_FAILED)) {
                val taskList = taskManager.getTasks(type, groupType)
                for (task in taskList) {
                    // Only the checked flag counts; the task's own state does not.
                    if (task.checked) {
                        hasChecked = true
                    }
                }
                if (hasChecked) {
                    break
                }
            }
            if (hasChecked) {
                break
            }
        }
        // Written on every call, even when unchanged, so observers are notified each time.
        this.hasChecked.value = hasChecked
    }

    /**
     * Unlike toggleExpanded, this does nothing when already expanded, so no duplicate expandEvent
     * is fired.
     */
    fun expand() {
        if (expandedState.value != true) {
            expandedState.value = true
            expandEvent.dispatchValue()
        }
    }

    /**
     * Fires the upload and collapse events and marks the list collapsed, whatever the previous
     * expanded state was.
     */
    fun clearState() {
        uploadEvent.dispatchValue()
        collapseEvent.dispatchValue()
        expandedState.value = false
    }

    /**
     * A group counts as finished once no pending task is idle or processing. Example: paused and
     * failed tasks give true, any idle task gives false, and an empty group gives true.
     */
    fun isGroupFinished(type: Int): Boolean {
        for (task in taskManager.getTasks(type, STATE_PENDING)) {
            if (task.state == TaskState.STATE_IDLE || task.state == TaskState.STATE_PROCESSING) {
                return false
            }
        }
        return true
    }

}
