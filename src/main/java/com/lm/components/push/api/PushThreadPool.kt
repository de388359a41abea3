package com.lm.components.push.api

/**
 * Runs the push module's background work; the app supplies it.
 */
interface PushThreadPool {
    fun execute(task: Runnable?, name: String?, priority: PushPriority?)
}
