/*
 * Abstract executor that tracks its own elapsed time, notifies listeners of state and progress,
 * and links into a dependency graph. dependsOn subscribes this executor to each dependency's state
 * changes. Whenever any of them changes, startIfReady starts this executor once every dependency
 * is in STATE_SUCCESS. Subclasses implement start, pause and cancel, and report back through
 * onStateChanged and notifyProgress. Those fan out to the single listener slot first and then to
 * the listeners list in order.
 */
package com.bytedance.heycan.executor

import com.bytedance.heycan.log.DelegatingLogger
import com.bytedance.heycan.task.TaskState
import java.io.File

/**
 * Task executor, which executes task.
 */
abstract class BaseTaskExecutor(private val srcPath: String, @JvmField val weight: Float = 1f) {

    /**
     * 耗时
     */
    @JvmField
    var costTime = 0L
    /**
     * Set on STATE_PROCESSING; each PAUSE or SUCCESS adds the time since it to costTime, so time
     * spent paused is not counted.
     */
    private var startTime = 0L

    open val cost: Long
        get() = costTime

    @JvmField
    var listener: TaskListener? = null
    protected val listeners = arrayListOf<TaskListener>()

    /**
     * onStateChanged never writes this field; it is set by the listener that dependsOn installs on
     * a dependency, and by ExecutorGraph.resetStates.
     */
    var state = TaskState.STATE_IDLE

    val dependencies = arrayListOf<BaseTaskExecutor>()
    val dependents = arrayListOf<BaseTaskExecutor>()
    var fileSize = 0L

    open fun getWeight() = weight

    fun dependsOn(vararg executors: BaseTaskExecutor): BaseTaskExecutor {
        dependencies += executors
        for (executor in executors) {
            executor.addListener(object : TaskListener {
                override fun onStateChanged(state: TaskState) {
                    // Mirror the dependency's reported state onto it here, because startIfReady
                    // decides by reading the state field.
                    executor.state = state
                    // Called on every state change, but start runs only when all dependencies are
                    // in STATE_SUCCESS.
                    startIfReady()
                }

                override fun onProgress(progress: Int) {
                }
            })
            executor.dependents += this
        }
        return this
    }

    fun addListener(listener: TaskListener) {
        listeners.add(listener)
    }

    fun addFirstListener(listener: TaskListener) {
        listeners.add(0, listener)
    }

    fun startIfReady() {
        if (dependencies.all { it.state == TaskState.STATE_SUCCESS }) {
            start()
        }
    }

    open fun onStateChanged(state: TaskState) {
        when (state) {
            TaskState.STATE_PROCESSING -> startTime = System.currentTimeMillis()
            TaskState.STATE_PAUSE, TaskState.STATE_SUCCESS -> costTime += System.currentTimeMillis() - startTime
            else -> {}
        }
        if (state == TaskState.STATE_SUCCESS) {
            val file = File(srcPath)
            // A missing source file leaves fileSize at 0 instead of failing.
            fileSize = if (file.exists()) file.length() else 0
            DelegatingLogger.info(TAG, "$this cost time = $costTime")
        }
        DelegatingLogger.info(TAG, "($this)onStateChanged: $state")
        listener?.onStateChanged(state)
        listeners.forEach {
            it.onStateChanged(state)
        }
    }

    fun notifyProgress(progress: Int) {
        listener?.onProgress(progress)
        listeners.forEach {
            it.onProgress(progress)
        }
    }

    abstract fun start()

    abstract fun cancel()

    abstract fun pause()

    interface TaskListener {
        fun onStateChanged(state: TaskState)

        fun onProgress(progress: Int)
    }

    companion object {
        private const val TAG = "BaseTaskExecutor"
    }
}
