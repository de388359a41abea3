/*
 * Base for download tasks keyed by downloadKey; runAsync runs a block on ThreadPool.
 */
package com.ss.ugc.effectplatform.task.pipeline

import common.core.executor.ThreadPool
import common.core.task.RequestTask

/**
 * Task identified by [downloadKey] that reports to [listener].
 */
abstract class DownloadTask2(open val downloadKey: String,
                             var listener: TaskListener) : RequestTask {

    override fun execute() {
        // Reads listener when called, so a wrapper installed by TaskDispatcher before execution
        // receives the reports.
        start(listener)
    }

    protected fun runAsync(block: () -> Unit) {
        ThreadPool.execute(Runnable(block))
    }

    protected abstract fun start(listener: TaskListener)

}
