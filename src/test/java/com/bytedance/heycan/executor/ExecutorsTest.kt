/*
 * Tests SyncTaskExecutor and ExecutorGraph using FakeStep nodes, which start when asked and finish
 * only when the test calls succeed, fail or progress. states() installs a listener that records
 * each reported TaskState. The tests check the following: steps run one after another, and
 * progress is weighted by each step's weight and starts again from zero after reset. A failure
 * stops the run, and the next start reaches the following step. A graph starts a node only after
 * all its dependencies succeed, may hold a nested SyncTaskExecutor, and fails when a node fails.
 * Executor logs go through the logger set on DelegatingLogger.
 */
package com.bytedance.heycan.executor

import com.bytedance.heycan.log.DelegatingLogger
import com.bytedance.heycan.log.Logger2
import com.bytedance.heycan.task.TaskState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class ExecutorsTest {

    /**
     * Replaces any listener already set on the executor; the returned list fills as states are
     * reported and ignores progress.
     */
    private fun states(executor: BaseTaskExecutor) = mutableListOf<TaskState>().also { seen ->
        executor.listener = object : BaseTaskExecutor.TaskListener {
            override fun onStateChanged(state: TaskState) { seen.add(state) }
            override fun onProgress(progress: Int) {}
        }
    }

    @Test
    fun stepsRunInOrderWithProgressWeighted() {
        val upload = FakeStep(1f)
        val publish = FakeStep(3f)
        val steps = SyncTaskExecutor(upload, publish)
        val seen = mutableListOf<TaskState>()
        val reported = mutableListOf<Int>()
        steps.listener = object : BaseTaskExecutor.TaskListener {
            override fun onStateChanged(state: TaskState) { seen.add(state) }
            override fun onProgress(progress: Int) { reported.add(progress) }
        }

        steps.start()
        // Only the first step has started, because a synchronous executor starts the next step
        // only after the current one succeeds.
        assertEquals(1, upload.started)
        assertEquals(0, publish.started)
        upload.succeed()
        assertEquals(1, publish.started)
        publish.progress(40)
        publish.succeed()

        // weights 1 and 3: the first step is a quarter, 40 of the second adds 30
        assertEquals(listOf(55), reported)
        assertEquals(TaskState.STATE_SUCCESS, seen.last())

        // a reset run counts its progress from 0 again
        steps.reset()
        steps.start()
        upload.succeed()
        publish.progress(40)
        // The second run reports 55 again, not a value built on the first run's total.
        assertEquals(listOf(55, 55), reported)
    }

    @Test
    fun aFailedStepFailsTheRunAndAStartGoesOnWithTheNext() {
        val first = FakeStep()
        val second = FakeStep()
        val steps = SyncTaskExecutor(first, second)
        val seen = states(steps)
        steps.start()
        first.fail()
        assertEquals(TaskState.STATE_FAILED, seen.last())
        // After the failure the second step was never started.
        assertEquals(0, second.started)
        steps.start()
        // The next start reaches the second step instead of the run staying stopped.
        assertEquals(1, second.started)
    }

    @Test
    fun aGraphStartsEachStepOnceItsDependenciesSucceeded() {
        val cover = FakeStep()
        // a node may itself be steps run in turn
        val edit = FakeStep()
        val upload = FakeStep()
        val video = SyncTaskExecutor(edit, upload)
        // publish waits on both a plain step and the nested sequence.
        val publish = FakeStep().also { it.dependsOn(cover, video) }
        val graph = ExecutorGraph(cover, video, publish)
        val seen = states(graph)

        graph.start()
        // Nodes with no dependencies start at once: cover, and the nested sequence through its
        // first step edit; publish does not.
        assertEquals(listOf(1, 1, 0), listOf(cover.started, edit.started, publish.started))
        cover.succeed()
        // One of publish's two dependencies succeeding is not enough to start it.
        assertEquals(0, publish.started)
        edit.succeed()
        upload.succeed()
        // The nested sequence succeeds only after both edit and upload succeed, and only then does
        // publish start.
        assertEquals(1, publish.started)
        // The graph reports no success while any node is still running.
        assertTrue(TaskState.STATE_SUCCESS !in seen)
        publish.succeed()
        assertEquals(TaskState.STATE_SUCCESS, seen.last())
    }

    @Test
    fun aFailingNodeFailsTheGraph() {
        val cover = FakeStep()
        val publish = FakeStep().also { it.dependsOn(cover) }
        val graph = ExecutorGraph(cover, publish)
        val seen = states(graph)
        graph.start()
        cover.fail()
        assertEquals(TaskState.STATE_FAILED, seen.last())
        // The failed dependency leaves its dependent unstarted.
        assertEquals(0, publish.started)
    }

    @Test
    fun executorLogsGoToTheLoggerTheHostSet() {
        val lines = mutableListOf<String>()
        DelegatingLogger.setLogger(object : Logger2 {
            override fun info(tag: String, msg: String) { lines.add("$tag: $msg") }
            override fun error(tag: String, msg: String, e: Throwable?) { lines.add("$tag: $msg") }
            override fun debug(tag: String, msg: String) { lines.add("$tag: $msg") }
        })
        val step = FakeStep()
        SyncTaskExecutor(step).start()
        step.fail()
        // The "$tag: $msg" format means the matched line was logged with the tag
        // "SyncTaskExecutor"; the message prefix is matched exactly as the executor writes it.
        assertTrue(lines.any { it.startsWith("SyncTaskExecutor: task execute filed") })
    }
}
