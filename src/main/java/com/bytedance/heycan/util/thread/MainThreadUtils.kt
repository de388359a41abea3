package com.bytedance.heycan.util.thread

import android.os.Handler
import android.os.Looper

/**
 * Created on first use and always bound to the main looper, whatever thread touches it first.
 */
private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

/**
 * 在主线程执行代码块。若调用时已经是主线程，代码块会同步执行。否则会使用 Handler 切换到主线程执行。
 *
 * @param block 要执行的代码块。
 */
fun runOnMainThread(block: () -> Unit) {
    // On the main thread the block runs before this returns; use postOnMainThread to always defer
    // it.
    if (Looper.getMainLooper() == Looper.myLooper()) {
        block()
    } else {
        mainHandler.post(block)
    }
}

/**
 * 通过 Handler 在主线程执行代码块。
 *
 * @param block 要执行的代码块。
 */
fun postOnMainThread(block: () -> Unit) {
    mainHandler.post(Runnable(block))
}

/**
 * 通过 Handler 在未来的某个时间点在主线程执行代码块。
 *
 * @param delayMillis 延迟时间，单位为毫秒。
 * @param block 要执行的代码块。
 */
fun postDelayedOnMainThread(delayMillis: Long, block: () -> Unit) {
    // The delay is counted on the uptime clock, so time in deep sleep does not count.
    mainHandler.postDelayed(Runnable(block), delayMillis)
}

/**
 * The functions above, as the callers that import the object name them.
 */
object MainThreadUtils {
    fun runOnMainThread(block: () -> Unit) = com.bytedance.heycan.util.thread.runOnMainThread(block)

    fun postOnMainThread(block: () -> Unit) = com.bytedance.heycan.util.thread.postOnMainThread(block)

    fun postDelayedOnMainThread(delayMillis: Long, block: () -> Unit) =
        com.bytedance.heycan.util.thread.postDelayedOnMainThread(delayMillis, block)
}
