/*
 * Provides a BaseTaskExecutor step for tests: start only counts the call and reports processing,
 * and the test then drives progress, success or failure by hand. cancel and pause only report
 * their own states.
 */
package com.bytedance.heycan.executor

import com.bytedance.heycan.task.TaskState

/** A step that runs until the test finishes it. */
class FakeStep(weight: Float = 1f) : BaseTaskExecutor("", weight) {
    var started = 0

    override fun start() {
        started++
        onStateChanged(TaskState.STATE_PROCESSING)
    }

    fun progress(value: Int) = notifyProgress(value)

    fun succeed() = onStateChanged(TaskState.STATE_SUCCESS)

    fun fail() = onStateChanged(TaskState.STATE_FAILED)

    override fun cancel() = onStateChanged(TaskState.STATE_CANCEL)

    override fun pause() = onStateChanged(TaskState.STATE_PAUSE)
}
