/*
 * Keeps tasks in per-type groups of pending, failed and succeeded lists, and runs their executors
 * with at most maxConcurrent at once. startTask queues an executor in waitingQueue.
 * processWaitingQueue is posted to the main looper and moves queued entries into executingMap,
 * starting each one until the limit is reached. Executor callbacks come back through
 * onStateChanged, which moves the task between lists, writes to the optional store and frees its
 * slot through removeExecutor, so the next waiting task can start. Every list change recomputes
 * taskStatus and pushes it to status listeners, while task listeners get per-task state and
 * progress.
 */
package com.bytedance.heycan.task

import android.os.Handler
import android.os.Looper
import com.bytedance.heycan.collection.removeFirst
import com.bytedance.heycan.executor.BaseTaskExecutor
import com.bytedance.heycan.executor.ExecutorFactory
import com.bytedance.heycan.executor.ExecutorGraph
import com.bytedance.heycan.executor.SyncTaskExecutor
import com.bytedance.heycan.log.DelegatingLogger
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Tasks are grouped by getTaskType(). Each group holds three lists indexed by STATE_PENDING,
 * STATE_FAILED and STATE_SUCCESS. Executors are kept separately in waitingQueue and executingMap.
 */
class TaskManager<T : Any, R : Any, TD: TaskData<T, R>> private constructor(
    private val executorFactory: ExecutorFactory<T, R>,
    private val maxConcurrent: Int,
    private val store: TaskStore<T, R, TD>?
) {

    companion object {
        private const val TAG = "ExecutorManager"

        /**
         * Runs the block at once when called on the main looper's thread, otherwise posts it to
         * the main looper; being a var, it can be reassigned.
         */
        var runOnMain: ((() -> Unit) -> Unit) = object : (() -> Unit) -> Unit {
            override fun invoke(run: () -> Unit) {
                if (Looper.getMainLooper() == Looper.myLooper()) {
                    run.invoke()
                } else {
                    Handler(Looper.getMainLooper()).post {
                        run.invoke()
                    }
                }
            }
        }

        /**
         * Always posts, even from the main thread, so the block runs on a later turn of the main
         * looper; processWaitingQueue goes through this.
         */
        var postToMain: ((() -> Unit) -> Unit) = object : (() -> Unit) -> Unit {
            override fun invoke(run: () -> Unit) {
                Handler(Looper.getMainLooper()).post {
                    run.invoke()
                }
            }
        }

        fun <T : Any, R : Any, TD: TaskData<T, R>> newBuilder(): Builder<T, R, TD> {
            return Builder()
        }
    }

    /**
     * A group created by addTask is never dropped here, even when all three of its lists become
     * empty.
     */
    private val taskLists: MutableMap<Int, Array<ArrayList<TD>>> = HashMap()
    /**
     * Copy-on-write, so listeners can be added or removed while a notification loop is iterating.
     */
    private val listeners = CopyOnWriteArrayList<TaskListener<T, R, TD>>()
    private val statusListeners = mutableListOf<(Int) -> Unit>()
    /**
     * Holds executors made by startTask that are not yet started; the queue pump takes entries
     * from it with removeFirst.
     */
    private val waitingQueue = LinkedHashMap<TD, BaseTaskExecutor>()
    /**
     * Executors started by processWaitingQueue; its size is checked against maxConcurrent and
     * shrinks only through removeExecutor.
     */
    private val executingMap : MutableMap<TD, BaseTaskExecutor> = LinkedHashMap()
    /**
     * Starts at 2, the value for no pending or failed tasks, and is recomputed by updateStatus on
     * each notification.
     */
    private var taskStatus: Int = 2

    fun getCurrentTaskStatus() : Int {
        return taskStatus
    }

    fun getCurrentExecutingTaskCount() : Int {
        return executingMap.size
    }

    /**
     * Builds a new list of the keys, so later changes to executingMap do not alter what the caller
     * holds.
     */
    fun getCurrentExecutingTasks() : ArrayList<TD> {
        return ArrayList<TD>().apply {
            executingMap.forEach {
                add(it.key)
            }
        }
    }

    fun getCurrentWaitingTasks() : ArrayList<TD> {
        return ArrayList<TD>().apply {
            waitingQueue.forEach {
                add(it.key)
            }
        }
    }

    /**
     * Counts every task in every group across all three lists; a group with 2 pending and 1 failed
     * plus a group with 4 succeeded gives 7.
     */
    fun getTotalTaskCount() : Int {
        var total = 0
        taskLists.forEach {
            it.value.forEach { list ->
                total += list.size
            }
        }
        return total
    }

    fun getSuccessCount(): Int {
        var count = 0
        taskLists.forEach {
            count += it.value[STATE_SUCCESS].size
        }
        return count
    }

    fun getFailedCount() : Int {
        var count = 0
        taskLists.forEach {
            count += it.value[STATE_FAILED].size
        }
        return count
    }

    /**
     * Used by updateStatus, so each status notification walks all groups.
     */
    fun getPendingCount() : Int {
        var count = 0
        taskLists.forEach {
            count += it.value[STATE_PENDING].size
        }
        return count
    }

    /**
     * stateIndex is used as the list index here, so it must be 0..2. The group is created on first
     * use.
     */
    fun addTask(taskData: TD, stateIndex: Int, isSaved: Boolean) {
        taskLists.getOrPut(taskData.taskType) {
            arrayOf(arrayListOf(), arrayListOf(), arrayListOf())
        }[stateIndex].add(taskData)
        // When isSaved is false the task is only added in memory and the store is not told.
        if (isSaved) {
            store?.onTaskAdded(taskData, stateIndex)
        }
        notifyStatusChanged()
    }

    fun startTask(taskData: TD) {
        DelegatingLogger.info(TAG, "startTask: $taskData")
        // Forces IDLE and notifies listeners first, even when the task is already queued or
        // running.
        taskData.state = TaskState.STATE_IDLE
        onStateChanged(taskData, taskData.state, taskData.taskType)
        // A task already queued or executing is not queued twice; only the queue pump is
        // triggered.
        if (waitingQueue.containsKey(taskData) || executingMap.containsKey(taskData)) {
            processWaitingQueue()
            return
        }

        // An executor left on the task from an earlier run is reused after resetting sync or graph
        // executors; otherwise the factory makes one and stores it in job. A null from the factory
        // ends the call with the task left out of the queue.
        val executor = taskData.job?.run {
            if (this is SyncTaskExecutor) {
                this.reset()
            } else if (this is ExecutorGraph) {
                this.resetStates()
            }
            this
        } ?: (executorFactory.createExecutor(taskData) ?: return).apply {
            taskData.job = this
        }

        // The listener is attached after queueing but before the posted pump can call start(), so
        // no callback from start is missed.
        waitingQueue[taskData] = executor
        // Captured once so callbacks update the group the task belonged to when it was started.
        val taskType = taskData.taskType
        executor.listener = object : BaseTaskExecutor.TaskListener {
            override fun onProgress(progress: Int) {
                onProgressChanged(taskData, progress)
            }

            override fun onStateChanged(state: TaskState) {
                onStateChanged(taskData, state, taskType)
            }
        }
        processWaitingQueue()
    }

    fun pauseTask(taskData: TD) {
        val executor = executingMap[taskData]
        DelegatingLogger.info(TAG, "pauseTask: $taskData, executor = ${executor?.javaClass}")
        // An executing executor is paused if there is one; only otherwise is a waiting one paused.
        executor?.pause() ?: waitingQueue[taskData]?.pause()
    }

    fun retryTask(taskData: TD) {
        // Adds the task to pending, drops it from failed, persists the move, then restarts it;
        // nothing happens if its group does not exist.
        taskLists[taskData.taskType]?.also {
            val pendingList = it[STATE_PENDING] ?: return@also
            val failedList = taskLists[taskData.taskType]?.get(STATE_FAILED) ?: return@also
            pendingList.add(taskData)
            failedList.remove(taskData)
            store?.onTaskListChanged(taskData, STATE_PENDING)
            startTask(taskData)
            notifyStatusChanged()
        }
    }

    fun removeTask(taskData: TD) {
        // When an executor exists, it is cancelled and dropped first. The task is then removed
        // from the lists and the store is told of removal either way.
        val executor = executingMap[taskData] ?: waitingQueue[taskData]
        if (executor != null) {
            executor.cancel()
            // removeExecutor also triggers the queue pump, so a waiting task can take the freed
            // slot.
            removeExecutor(taskData)
        }
        run {
            taskLists[taskData.taskType]?.get(STATE_PENDING)?.remove(taskData)
            taskLists[taskData.taskType]?.get(STATE_FAILED)?.remove(taskData)
            taskLists[taskData.taskType]?.get(STATE_SUCCESS)?.remove(taskData)
            notifyStatusChanged()
        }
        store?.onTaskRemoved(taskData)
    }

    fun startAll(taskType: Int) {
        // Starts every pending task of the type; tasks already queued or running only re-trigger
        // the pump inside startTask.
        taskLists[taskType]?.run {
            this[STATE_PENDING].forEach {
                startTask(it)
            }
            notifyStatusChanged()
        }
    }

    fun pauseAll(taskType: Int) {
        taskLists[taskType]?.run {
            // Only pending tasks of the type are visited.
            this[STATE_PENDING].forEach {
                pauseTask(it)
            }
        }
    }

    fun pauseEverything() {
        // Copies the keys first so the group map itself is not iterated while tasks are paused.
        taskLists.keys.toTypedArray().forEach {
            pauseAll(it)
        }
    }

    fun retryFailed(taskType: Int) {
        taskLists[taskType]?.also {
            val toPendingList = it[STATE_PENDING] ?: return@also
            val toFailedList = taskLists[taskType]?.get(STATE_FAILED) ?: return@also
            // Each failed task is appended to pending, started and persisted, and the failed list
            // is cleared in one step afterwards.
            toFailedList.forEach { taskData ->
                toPendingList.add(taskData)
                startTask(taskData)
                store?.onTaskListChanged(taskData, STATE_PENDING)
            }
            toFailedList.clear()
            notifyStatusChanged()
        }
    }

    fun addListener(listener: TaskListener<T, R, TD>) {
        listeners.add(listener)
    }

    fun removeListener(listener: TaskListener<T, R, TD>) {
        listeners.remove(listener)
    }

    fun addStatusListener(listener: (Int) -> Unit) {
        statusListeners.add(listener)
        // Calls the new listener once with the current status, so it does not wait for the next
        // change.
        listener.invoke(taskStatus)
    }

    fun removeStatusListener(listener: (Int) -> Unit) {
        statusListeners.remove(listener)
    }

    fun getTasks(taskType: Int, state: Int): List<TD> {
        // Returns the group's own list, not a copy, so it reflects later moves; a missing group
        // gives a new empty list.
        return taskLists[taskType]?.get(state) ?: arrayListOf()
    }

    /**
     * The taskType argument is the getTaskType() key used by taskLists. Success and failure move the
     * task out of pending. Pause frees the executor slot but leaves the task in pending. Listeners
     * run after the lists are updated.
     */
    private fun onStateChanged(taskData: TD, state: TaskState, taskType: Int) {
        DelegatingLogger.debug(TAG, "onStateChanged: taskData = $taskData, state = $state")
        taskData.state = state
        // With no group for the type, the state is still stored but lists, store and listeners are
        // skipped.
        val tasks = taskLists[taskType] ?: return
        when(state) {
            TaskState.STATE_SUCCESS -> {
                tasks[STATE_PENDING].remove(taskData)
                // The contains check keeps a task that reports success twice from being listed
                // twice.
                if (!tasks[STATE_SUCCESS].contains(taskData)) {
                    tasks[STATE_SUCCESS].add(taskData)
                }
                notifyStatusChanged()
                store?.onTaskListChanged(taskData, STATE_SUCCESS)
                removeExecutor(taskData)
            }
            TaskState.STATE_FAILED -> {
                tasks[STATE_PENDING].remove(taskData)
                if (!tasks[STATE_FAILED].contains(taskData)) {
                    tasks[STATE_FAILED].add(taskData)
                }
                store?.onTaskListChanged(taskData, STATE_FAILED)
                notifyStatusChanged()
                removeExecutor(taskData)
            }
            // Pause only frees the executor slot; the task stays in pending, so startAll will
            // start it again.
            TaskState.STATE_PAUSE -> {
                notifyStatusChanged()
                removeExecutor(taskData)
            }
            else -> {
                notifyStatusChanged()
            }
        }
        listeners.forEach { listener ->
            listener.onStateChanged(taskData, state)
        }
    }

    private fun removeExecutor(taskData: TD) {
        executingMap.remove(taskData)
        waitingQueue.remove(taskData)
        DelegatingLogger.info(TAG, "removeTaskAndCheckList: taskData = $taskData, executingMap.size = ${executingMap.size}, executorWaitingQueueMap.size = ${waitingQueue.size}")
        // Re-pumping here lets the next waiting executor start after a success, failure, pause or
        // removal.
        processWaitingQueue()
    }

    private fun processWaitingQueue() {
        postToMain {
            DelegatingLogger.info(TAG, "checkAndProcessTaskList: size = ${waitingQueue.size}")
            // Starts executors one at a time until maxConcurrent are running; with a limit of 3, 2
            // executing and 4 waiting, one is started and 3 stay queued.
            while (executingMap.size < maxConcurrent) {
                if (waitingQueue.isEmpty()) {
                    break
                }
                val removedEntry = waitingQueue.removeFirst() ?: break
                val executor = removedEntry.value
                // The entry is put in executingMap before start(), so a state callback fired
                // during start can find and remove it.
                executingMap[removedEntry.key] = executor
                DelegatingLogger.info(TAG, "checkAndProcessTaskList: taskData = ${removedEntry.key}")
                executor.start()
            }
        }
    }

    private fun notifyStatusChanged() {
        updateStatus()
        statusListeners.forEach {
            it.invoke(taskStatus)
        }
    }

    /**
     * Pending outranks failed: 3 pending and 2 failed still give 0, while 0 pending and 2 failed
     * give 1.
     */
    private fun updateStatus() {
        // 0：有待处理任务；1：有失败任务；2：无待处理和失败任务
        taskStatus = when {
            getPendingCount() > 0 -> {
                0
            }
            getFailedCount() > 0 -> {
                1
            }
            else -> {
                2
            }
        }
    }

    /**
     * Stores the progress on the task and forwards it to listeners; lists and status are not
     * touched.
     */
    fun onProgressChanged(taskData: TD, progress: Int) {
        DelegatingLogger.debug(TAG, "onProgressChanged: taskData = $taskData, progress = $progress")
        taskData.progress = progress
        listeners.forEach { listener ->
            listener.onProgressChanged(taskData, progress)
        }
    }

    /**
     * Persistence hooks that TaskManager calls after changing its in-memory lists; they are
     * skipped when no store is set.
     */
    interface TaskStore<T : Any, R : Any, TD: TaskData<T, R>> {

        /**
         * Called only from addTask, and only when isSaved is true.
         */
        fun onTaskAdded(taskData: TD, stateIndex: Int)

        /**
         * stateIndex here receives a list index such as STATE_PENDING, not a group key.
         */
        fun onTaskListChanged(taskData: TD, stateIndex: Int)

        /**
         * Called by removeTask whether or not the task was found in any list.
         */
        fun onTaskRemoved(taskData: TD)

    }

    class Builder<T : Any, R : Any, TD: TaskData<T, R>> {

        private var executorFactory: ExecutorFactory<T, R>? = null
        /**
         * The builder has no setter for this, so every built manager runs at most 3 executors at
         * once.
         */
        private var maxConcurrent: Int = 3
        private var store: TaskStore<T, R, TD>? = null

        fun setExecutorFactory(executorFactory: ExecutorFactory<T, R>): Builder<T, R, TD> = apply {
            this.executorFactory = executorFactory
        }

        fun setStore(database: TaskStore<T, R, TD>): Builder<T, R, TD> = apply {
            this.store = database
        }

        /**
         * Throws IllegalArgumentException when no factory was set; a missing store is allowed.
         */
        fun build(): TaskManager<T, R, TD> {
            return TaskManager(
                executorFactory ?: throw IllegalArgumentException("ExecutorFactory is null, you need set the executorFactory before build."),
                maxConcurrent,
                store
            )
        }

    }

}
