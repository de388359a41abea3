/*
 * Collapses download tasks that share a downloadKey into one run. The first task for a key creates
 * an empty waiting list, gets its listener wrapped in ForwardingListener, and runs; later tasks
 * for that key do not run and only add their listeners to the list. As the running task reports,
 * the wrapper calls its own listener first and then fans the event out to the waiting ones.
 * Success or error removes the list, so the next enqueue for that key starts a fresh run.
 */
package com.ss.ugc.effectplatform.task.pipeline

import common.core.collection.SafeMap
import common.core.concurrent.lock.Lock
import com.ss.ugc.effectplatform.task.TaskManager

object TaskDispatcher {
    private val listeners: SafeMap<String, ArrayList<TaskListener>> = SafeMap()
    private val lock = Lock()

    /**
     * 1. 第一次进来的任务，那个 listener 需要保留，并且第一次进来的任务 listener 替换成 ForwardingListener。
     * 2. 除第一次进来的任务，不再执行，并将其 listener 保存到 listeners。
     * */
    fun enqueue(task: DownloadTask2, taskManager: TaskManager) {
        doEnqueue(task, taskManager)
    }

    private fun doEnqueue(task: DownloadTask2, taskManager: TaskManager?) {
        var saveTask = false
        lock.withLock{
            val listener = task.listener
            val key = task.downloadKey
            // The list holds only the listeners of later duplicates; the first task's listener is
            // reached through the wrapper instead.
            var listenerEntry = listeners[key]
            if (listenerEntry == null) {
                listenerEntry = ArrayList<TaskListener>()
                listeners.put(key, listenerEntry)
                saveTask = true
            }
            if (saveTask) {
                task.listener = ForwardingListener(listener, task)
            } else {
                listenerEntry.add(listener)
                return
            }
        }
        if (taskManager == null) {
            task.execute()
        } else {
            taskManager.submit(task)
        }
    }

    fun notifySuccess(key: String) {
        val entries: List<TaskListener>? = lock.withLock {
            listeners.remove(key)
        }
        entries?.forEach {
            it.onSuccess()
        }
    }

    fun notifyError(key: String, e: Exception) {
        val entries: List<TaskListener>? = lock.withLock {
            listeners.remove(key)
        }
        entries?.forEach {
            it.onError(e)
        }
    }

    fun notifyProgress(key: String, progress: Int, size: Long) {
        val entries:List<TaskListener>? = lock.withLock {
            // Copies the list under the lock and calls listeners after releasing it, so duplicates
            // added meanwhile do not disturb the iteration.
            listeners[key]?.toMutableList()
        }
        entries?.forEach {
            it.onProgress(progress, size)
        }
    }

    private class ForwardingListener internal constructor(private val delegate: TaskListener, private val task: DownloadTask2) : TaskListener {

        override fun onProgress(progress: Int, size: Long) {
            delegate.onProgress(progress, size)
            notifyProgress(task.downloadKey, progress, size)
        }

        override fun onSuccess() {
            delegate.onSuccess()
            notifySuccess(task.downloadKey)
        }

        override fun onError(e: Exception) {
            delegate.onError(e)
            notifyError(task.downloadKey, e)
        }
    }
}
