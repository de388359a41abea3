/*
 * Composite executor that runs a set of executors wired with dependsOn as one task. The
 * constructor picks the first executor with no dependents as the terminal node. It attaches a
 * first listener to each child, which merges child progress into one weighted value and lifts
 * child results: any FAILED fails the graph, while SUCCESS counts only from the terminal node.
 * start launches every child whose dependencies have all succeeded; the rest start through their
 * dependency listeners.
 */
package com.bytedance.heycan.executor

import com.bytedance.heycan.log.DelegatingLogger
import com.bytedance.heycan.task.TaskState

class ExecutorGraph(vararg executors: BaseTaskExecutor) : BaseTaskExecutor("") {
    private val allExecutors = arrayListOf<BaseTaskExecutor>()
    private val progresses = IntArray(executors.size)
    private lateinit var terminalExecutor: BaseTaskExecutor

    private var totalWeight = 0f

    init {
        allExecutors.addAll(executors)
        for (executor in allExecutors) {
            if (executor.dependents.isEmpty()) {
                terminalExecutor = executor
                break
            }
        }
        // Dependencies must be wired before construction; if every executor has a dependent,
        // construction throws.
        if (!this::terminalExecutor.isInitialized) {
            throw IllegalArgumentException("The executor graph does not has a terminal node.")
        }
        allExecutors.forEachIndexed { index, executor ->
            totalWeight += executor.weight
            executor.addFirstListener(object : TaskListener {
                override fun onProgress(progress: Int) {
                    DelegatingLogger.info(
                        TAG,
                        "($executor)onProgressChanged: $progress"
                    )
                    progresses[index] = progress
                    var totalProgress = 0
                    allExecutors.forEachIndexed { i, node ->
                        totalProgress += (progresses[i] * node.weight / totalWeight).toInt()
                    }
                    notifyProgress(totalProgress)
                    DelegatingLogger.info(
                        TAG,
                        "onProgressChanged: totalProgress = $totalProgress"
                    )
                }

                override fun onStateChanged(state: TaskState) {
                    DelegatingLogger.info(
                        TAG,
                        "($executor)onStateChanged: $state"
                    )
                    when (state) {
                        TaskState.STATE_FAILED -> this@ExecutorGraph.onStateChanged(state)
                        TaskState.STATE_SUCCESS -> {
                            if (executor == terminalExecutor) {
                                this@ExecutorGraph.onStateChanged(state)
                            }
                        }
                        else -> {}
                    }
                }
            })
        }
    }

    /**
     * States stay SUCCESS after a run, so without this reset a restart would start every child at
     * once.
     */
    fun resetStates() {
        allExecutors.forEach {
            it.state = TaskState.STATE_IDLE
        }
    }

    fun forEachExecutor(action: (BaseTaskExecutor) -> Unit) {
        allExecutors.forEach(action)
    }

    override val cost: Long
        get() = longestPathTime(terminalExecutor)

    /**
     * Sums costTime along the slowest dependency chain; with A(2) feeding B(3) and C(5), both
     * feeding D(1), D yields 1 + max(5, 7) = 8.
     */
    private fun longestPathTime(executor: BaseTaskExecutor): Long {
        var maxIncomingTime = 0L
        for (dependency in executor.dependencies) {
            val time = longestPathTime(dependency)
            if (time > maxIncomingTime) {
                maxIncomingTime = time
            }
        }
        return maxIncomingTime + executor.costTime
    }

    override fun start() {
        onStateChanged(TaskState.STATE_PROCESSING)
        allExecutors.forEach {
            it.startIfReady()
        }
    }

    override fun cancel() {
        onStateChanged(TaskState.STATE_CANCEL)
        allExecutors.forEach {
            it.cancel()
        }
    }

    override fun pause() {
        onStateChanged(TaskState.STATE_PAUSE)
        allExecutors.forEach {
            it.pause()
        }
    }

    companion object {
        private const val TAG = "ExecutorGraph"
    }
}
