/*
 * Tests the generic TaskManager with a fake executor per task and a store that records each call,
 * all driven from the main looper. The factory keeps each created FakeStep under its task's data
 * string, so a test can end a chosen task by calling succeed or fail on it. The store appends one
 * line for each add, state change and removal, which fixes the exact order in which the manager
 * reported them. After each step, idle() drains the main looper so the manager's queued changes
 * have run before the assertions.
 */
package com.bytedance.heycan.task

import android.os.Looper
import com.bytedance.heycan.executor.BaseTaskExecutor
import com.bytedance.heycan.executor.ExecutorFactory
import com.bytedance.heycan.executor.FakeStep
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A task type whose String data is a file path, and that path is also the key into steps.
 */
class UploadTask(group: Int, path: String) : TaskData<String, String>(group, path)

@RunWith(RobolectricTestRunner::class)
class TaskManagerTest {
    private val steps = HashMap<String, FakeStep>()
    private val saved = mutableListOf<String>()

    private val manager = TaskManager.newBuilder<String, String, UploadTask>()
        .setExecutorFactory(object : ExecutorFactory<String, String> {
            // Each new executor replaces the entry for its data. The retry check reads started as
            // 2 on the same FakeStep, which shows that no second executor was made for clip2.
            override fun createExecutor(taskData: TaskData<String, String>): BaseTaskExecutor =
                FakeStep().also { steps[taskData.data] = it }
        })
        .setStore(object : TaskManager.TaskStore<String, String, UploadTask> {
            override fun onTaskAdded(taskData: UploadTask, stateIndex: Int) { saved.add("add ${taskData.data}") }
            override fun onTaskListChanged(taskData: UploadTask, stateIndex: Int) { saved.add("${taskData.data} to $stateIndex") }
            override fun onTaskRemoved(taskData: UploadTask) { saved.add("remove ${taskData.data}") }
        })
        .build()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun runsAtMostThreeAndSortsTasksByOutcome() {
        val tasks = (1..4).map { UploadTask(GROUP, "clip$it.mp4") }
        tasks.forEach { manager.addTask(it, STATE_PENDING, true) }
        tasks.forEach { manager.startTask(it) }
        idle()
        // Four tasks were started at once: three run and the fourth waits, so three is the limit
        // on concurrent executions.
        assertEquals(tasks.take(3), manager.getCurrentExecutingTasks())
        assertEquals(listOf(tasks[3]), manager.getCurrentWaitingTasks())

        steps.getValue("clip1.mp4").succeed()
        steps.getValue("clip2.mp4").fail()
        idle()
        // clip1 succeeding and clip2 failing free two slots, and only clip4 was waiting, so clip3
        // and clip4 run and nothing waits.
        assertEquals(listOf(tasks[2], tasks[3]), manager.getCurrentExecutingTasks())
        assertEquals(listOf(tasks[0]), manager.getTasks(GROUP, STATE_SUCCESS))
        assertEquals(listOf(tasks[1]), manager.getTasks(GROUP, STATE_FAILED))
        assertEquals(listOf(tasks[2], tasks[3]), manager.getTasks(GROUP, STATE_PENDING))
        assertEquals(0, manager.getCurrentTaskStatus())

        // a retry runs the failed task again, on the executor it had
        manager.retryTask(tasks[1])
        idle()
        assertEquals(2, steps.getValue("clip2.mp4").started)
        assertEquals(emptyList<UploadTask>(), manager.getTasks(GROUP, STATE_FAILED))

        listOf("clip2.mp4", "clip3.mp4", "clip4.mp4").forEach { steps.getValue(it).succeed() }
        idle()
        assertEquals(2, manager.getCurrentTaskStatus())
        assertEquals(4, manager.getSuccessCount())
        // The four adds come first in order, then each state change as it happened; the retry
        // appears as clip2 moving from failed back to pending before its success.
        assertEquals(
            listOf("add clip1.mp4", "add clip2.mp4", "add clip3.mp4", "add clip4.mp4",
                "clip1.mp4 to $STATE_SUCCESS", "clip2.mp4 to $STATE_FAILED", "clip2.mp4 to $STATE_PENDING",
                "clip2.mp4 to $STATE_SUCCESS", "clip3.mp4 to $STATE_SUCCESS", "clip4.mp4 to $STATE_SUCCESS"),
            saved
        )
    }

    @Test
    fun pausingFreesTheSlotAndRemovingDropsTheTask() {
        val running = UploadTask(GROUP, "a.jpg")
        val done = UploadTask(GROUP, "b.jpg")
        listOf(running, done).forEach { manager.addTask(it, STATE_PENDING, false); manager.startTask(it) }
        idle()
        steps.getValue("b.jpg").succeed()
        // b.jpg succeeds and a.jpg is paused before the idle, so one idle settles both; the pause
        // puts a.jpg back into the pending list.
        manager.pauseTask(running)
        idle()
        assertEquals(0, manager.getCurrentExecutingTaskCount())
        assertEquals(listOf(running), manager.getTasks(GROUP, STATE_PENDING))

        manager.removeTask(done)
        assertEquals(emptyList<UploadTask>(), manager.getTasks(GROUP, STATE_SUCCESS))
        // removeTask reports through onTaskRemoved at once, with no idle needed.
        assertEquals("remove b.jpg", saved.last())

        // a running task is dropped from its list and frees its slot
        manager.startTask(running)
        idle()
        manager.removeTask(running)
        assertEquals(emptyList<UploadTask>(), manager.getTasks(GROUP, STATE_PENDING))
        assertEquals(0, manager.getCurrentExecutingTaskCount())
    }

    companion object {
        private const val GROUP = 7
    }
}
