// Stands in for the effect SDK's shared worker pool.
package common.core.executor

import java.util.concurrent.Executors

object ThreadPool {
    private val executor = Executors.newCachedThreadPool { r -> Thread(r, "effect-pool").apply { isDaemon = true } }

    fun execute(runnable: Runnable) {
        executor.execute(runnable)
    }
}
