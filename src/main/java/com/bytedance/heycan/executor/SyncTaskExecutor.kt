/*
 * Runs its executors one after another from a pending queue, putting its own listener in each
 * task's single listener slot when that task starts. A task's success adds its share to the
 * completed progress and starts the next task, or reports success once the queue is empty. Failure
 * and other states are passed straight up. Weight is the sum of the children's weights, so a
 * nested instance counts by its content.
 */
package com.bytedance.heycan.executor

import com.bytedance.heycan.log.DelegatingLogger
import com.bytedance.heycan.task.TaskState
import java.util.LinkedList

open class SyncTaskExecutor(
    vararg executors: BaseTaskExecutor,
) : BaseTaskExecutor("") {
    /**
     * Completed share in percent, summed over finished tasks, each share truncated to Int.
     */
    private var progress: Int = 0
    private var executingTask: BaseTaskExecutor? = null

    private val tasks = arrayListOf<BaseTaskExecutor>()
    val pendingTasks: LinkedList<BaseTaskExecutor> = LinkedList()
    private var totalWeight = 0f

    init {
        executors.forEach {
            tasks.add(it)
            pendingTasks.add(it)
            totalWeight += it.getWeight()
        }
    }


    fun forEachTask(action: (BaseTaskExecutor) -> Unit) {
        tasks.forEach(action)
    }

    /**
     * Refills the queue from the full task list and clears progress; executingTask is left
     * unchanged.
     */
    fun reset() {
        progress = 0
        pendingTasks.clear()
        tasks.forEach {
            pendingTasks.add(it)
        }
    }

    override fun start() {
        startNext()
    }

    fun startNext() {
        if (pendingTasks.isNotEmpty()) {
            val task = pendingTasks.removeFirst()
            task.listener = object : TaskListener {
                // The this@ qualifier is needed because the parameter progress shadows the field;
                // with weights 1 and 3, the second task at 40% reports 3*40/4 + 25 = 55.
                override fun onProgress(progress: Int) {
                    // 当前task的progress进度占所有task的总进度的百分比，再加上这个task前面的所有task的百分比
                    notifyProgress(
                        (task.getWeight() * progress / getWeight() + this@SyncTaskExecutor.progress).toInt(),
                    )
                }

                override fun onStateChanged(state: TaskState) {
                    DelegatingLogger.info(
                        TAG,
                        "(${task::class.java.simpleName})onStateChanged: $state",
                    )
                    when (state) {
                        TaskState.STATE_SUCCESS -> {
                            // With weights 1 and 3, the first task adds 1*100/4 = 25.
                            progress += (task.getWeight() * 100 / getWeight()).toInt()
                            if (pendingTasks.isEmpty()) {
                                executingTask = null
                                this@SyncTaskExecutor.onStateChanged(TaskState.STATE_SUCCESS)
                            } else {
                                startNext()
                            }
                        }

                        // The failed task was already removed from the queue, so a later start()
                        // moves on to the task after it.
                        TaskState.STATE_FAILED -> {
                            DelegatingLogger.error(
                                TAG,
                                "task execute filed",
                            )
                            this@SyncTaskExecutor.onStateChanged(state)
                        }

                        // Put back at the head of the queue so that start() resumes it.
                        TaskState.STATE_PAUSE -> {
                            // The identity check stops a repeated PAUSE report from queuing the
                            // task twice.
                            if (pendingTasks.peekFirst() !== task) pendingTasks.addFirst(task)
                            this@SyncTaskExecutor.onStateChanged(state)
                        }

                        else -> {
                            this@SyncTaskExecutor.onStateChanged(state)
                        }
                    }
                }
            }
            executingTask = task
            DelegatingLogger.info(
                TAG,
                "startForEach: executingTask = $executingTask",
            )
            task.start()
        }
    }

    override fun pause() {
        DelegatingLogger.info(TAG, "pause: executingTask = $executingTask")
        // With no running task, for example before start or after the last task succeeded, pause
        // is reported directly.
        executingTask?.pause() ?: onStateChanged(TaskState.STATE_PAUSE)
    }

    override fun getWeight(): Float {
        return totalWeight
    }

    /**
     * Cost is the sum of the child costs. As in the base class, the listener and then the added
     * listeners (a graph's, a dependent's) are notified.
     */
    override fun onStateChanged(state: TaskState) {
        // super is not called, so neither the startTime timing nor fileSize is updated here.
        if (state == TaskState.STATE_SUCCESS) {
            costTime = 0
            tasks.forEach {
                costTime += it.costTime
            }
            DelegatingLogger.info("BaseTaskExecutor", "$this cost time = $costTime")
        }
        listener?.onStateChanged(state)
        listeners.forEach {
            it.onStateChanged(state)
        }
    }

    override fun cancel() {
    }

    override fun toString(): String {
        return "SyncTaskExecutor"
    }

    companion object {
        private const val TAG = "SyncTaskExecutor"
    }
}
