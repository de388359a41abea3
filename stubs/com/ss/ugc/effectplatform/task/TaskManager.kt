// Stands in for the effect SDK's task runner: runs each submitted task on its worker pool.
package com.ss.ugc.effectplatform.task

import common.core.task.RequestTask
import java.util.concurrent.Executors

class TaskManager {
    private val executor = Executors.newCachedThreadPool { r -> Thread(r, "effect-task").apply { isDaemon = true } }

    fun submit(task: RequestTask) {
        executor.execute { task.execute() }
    }
}
