package com.bytedance.rule.service

import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * The engine's one worker thread: logging, reports, cache writes and strategy refreshes run there
 * in the order posted. A task that throws is dropped without stopping the others.
 */
object TaskRunner {
    private val executor = Executors.newSingleThreadScheduledExecutor { r ->
        Thread(r, "rule-engine").apply { isDaemon = true }
    }

    fun post(runnable: () -> Unit) = post(runnable, 0L)

    fun post(runnable: () -> Unit, delayMills: Long) {
        val safe = Runnable { runCatching { runnable() } }
        if (delayMills > 0) executor.schedule(safe, delayMills, TimeUnit.MILLISECONDS) else executor.execute(safe)
    }

    fun postDelayed(runnable: () -> Unit, delayMills: Long) = post(runnable, delayMills)
}
