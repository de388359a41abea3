// Stands in for the effect SDK's base of a request task: its flag (the key of its result callback),
// cancelling, and running the delivery of a result off the task's thread.
package com.ss.ugc.effectplatform.task

import com.ss.ugc.effectplatform.callback.ResultCallback
import common.core.executor.ThreadPool
import common.core.task.RequestTask

abstract class TaskBase(private val taskFlag: String, private val callbacks: MutableMap<String, ResultCallback<Any>>) :
    RequestTask {
    @Volatile
    var isCancelled = false
        private set

    fun hash(): String = taskFlag

    /** A cancelled task delivers nothing: its callback is dropped. */
    fun cancel() {
        isCancelled = true
        callbacks.remove(taskFlag)
    }

    protected fun runAsync(block: () -> Unit) {
        ThreadPool.execute(Runnable(block))
    }
}
