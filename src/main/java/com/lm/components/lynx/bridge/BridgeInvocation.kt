/*
 * Wraps one bridge call so that its timing and outcome reach the monitor. The wrapped callback
 * first runs the caller's callback, then stamps the metrics object and, if the first argument is a
 * ReadableMap, posts that map to a background task. The task copies code and msg into the same
 * metrics object and reports it. It also files an error record when the code is not 1. Metadata
 * bound after the task has run does not reach the error record.
 */
package com.lm.components.lynx.bridge

import com.bytedance.android.monitorV2.c.f
import com.bytedance.android.monitorV2.c.g
import com.lm.components.lynx.LynxRuntimeInitializer
import com.lm.components.lynx.monitor.LynxMonitorReporter
import com.zenlafen.react.bridge.Callback
import com.zenlafen.react.bridge.ReadableMap

/**
 * Wraps a bridge call: times it and reports its result to the monitor.
 */
class BridgeInvocation(
    val methodName: String,
    val containerID: String,
    val params: ReadableMap,
    callback: Callback
) {

    /**
     * Created once per invocation; i and g both get the construction time, which the callback
     * later measures from.
     */
    val metrics = g().apply {
        b = methodName
        e = params.getString("protocolVersion")
        i = System.currentTimeMillis()
        g = i
    }

    /**
     * Inside this object, callback still refers to the constructor parameter, so the caller's
     * callback runs first.
     */
    val callback = object : Callback {
        override fun invoke(vararg args: Any?) {
            // real action
            callback(*args)

            metrics.run {
                h = System.currentTimeMillis()
                // Elapsed milliseconds, for example created at 1000 and called back at 1250,
                // giving 250.
                f = h - i
            }

            (args.getOrNull(0) as? ReadableMap)?.let(::dispatchResult)
        }
    }

    var metadata: MethodDesc? = null
        private set

    fun dispatchResult(map: ReadableMap) {
        // Reporting runs off the calling thread, so metrics is written from two threads.
        LynxRuntimeInitializer.instance.dependencies.threadHelper.postToBackground(ReportTask(map))
    }

    fun bindMetadata(md: MethodDesc) {
        metadata = md
    }

    private inner class ReportTask(private val map: ReadableMap) : Runnable {
        override fun run() {
            // Any exception, such as a missing code key, is swallowed and nothing is reported.
            runCatching {
                val code = map.getInt("code")
                val msg = map.getString("msg")

                metrics.run {
                    c = code
                    d = msg
                }
                LynxMonitorReporter.reportJsbInfo(containerID) { metrics }

                // 1 is the success code; anything else is reported as an error
                if (code != 1) {
                    LynxMonitorReporter.reportJsbError(containerID) {
                        f().apply {
                            // Null metadata counts as not sync, giving 0.
                            b = if (metadata?.isSync == true) 1 else 0
                            c = code
                            d = msg
                            e = methodName
                            g = params.getString("protocolVersion")
                            f = it.context.javaClass.simpleName
                        }
                    }
                }
            }
        }

    }
}
