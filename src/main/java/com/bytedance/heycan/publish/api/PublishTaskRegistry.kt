/*
 * Keeps two LiveData counters, the total task count and the number of pending or failed tasks
 * across types 0 to 2, in step with the current PublishTaskManager. start must be called first
 * because it sets the lateinit manager that countUpdater and launchRefresh read. It then refreshes
 * once now and once more after login. Each refresh re-reads the user id, moves countUpdater onto
 * the current manager instance, resumes saved tasks and pushes the counts at once.
 */
package com.bytedance.heycan.publish.api

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.bytedance.heycan.publish.upload.task.PublishTaskManager
import com.bytedance.heycan.task.STATE_FAILED
import com.bytedance.heycan.task.STATE_PENDING
import com.bytedance.heycan.util.launchCoroutine
import kotlinx.coroutines.Job

object PublishTaskRegistry {
    private var userId: Long = 0L
    /**
     * Reading this before start has run throws UninitializedPropertyAccessException.
     */
    private lateinit var publishTaskManager: PublishTaskManager
    private val taskCount = MutableLiveData<Int>()
    private val uploadingCount = MutableLiveData<Int>()
    /**
     * This is kept in one field so that the reference later passed to removeStatusListener is the
     * same one given to addStatusListener. Its Int argument is ignored. It writes through
     * LiveData.value, which must run on the main thread. For example, 2 pending tasks of type 0
     * and 1 failed task of type 2 give an uploadingCount of 3.
     */
    private val countUpdater: (Int) -> Unit = {
        taskCount.value = publishTaskManager.totalCount
        // Sum of the task counts for types 0 to 2 in states 0 and 1
        uploadingCount.value = publishTaskManager.getTasks(
            0,
            STATE_PENDING
        ).size +
            publishTaskManager.getTasks(
                0,
                STATE_FAILED
            ).size +
            publishTaskManager.getTasks(
                1,
                STATE_PENDING
            ).size +
            publishTaskManager.getTasks(
                1,
                STATE_FAILED
            ).size +
            publishTaskManager.getTasks(
                2,
                STATE_PENDING
            ).size +
            publishTaskManager.getTasks(
                2,
                STATE_FAILED
            ).size
    }

    fun start() {
        publishTaskManager = PublishTaskManager.instance
        launchRefresh()
        PublishConfig.account.runAfterLogin {
            launchRefresh()
        }
    }

    fun getTaskCountLiveData(): LiveData<Int> {
        return taskCount
    }

    fun getUploadingCountLiveData(): LiveData<Int> {
        return uploadingCount
    }

    /**
     * The Job is returned so that callers can wait for or cancel the refresh.
     */
    fun launchRefresh(): Job {
        return launchCoroutine {
            userId = PublishConfig.account.getUserId()
            // Detach from the old manager before replacing it, so its status events stop
            // updating the counts.
            publishTaskManager.removeStatusListener(countUpdater)
            publishTaskManager = PublishTaskManager.instance
            publishTaskManager.resumeSavedTasks()
            publishTaskManager.addStatusListener(countUpdater)
            // Push the counts once now instead of waiting for the first status event.
            countUpdater.invoke(publishTaskManager.status)
        }
    }
}
