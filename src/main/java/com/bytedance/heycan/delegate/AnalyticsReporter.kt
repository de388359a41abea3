/*
 * Buffers analytics events until markReadyAndFlush is called, then sends them to ReportManager.
 * Before readiness, each report hops to the main thread, where it is sent if readiness has arrived
 * in the meantime and queued if not. The flush also runs on the main thread, so the queue is only
 * touched there. Once ready, reports go out directly from the calling thread.
 */
package com.bytedance.heycan.delegate

import com.bytedance.heycan.util.thread.MainThreadUtils
import java.util.LinkedList
import org.json.JSONObject

object AnalyticsReporter {

    /**
     * Volatile so that a ready flag set on one thread is seen by callers on other threads, letting
     * them skip the main-thread hop.
     */
    @Volatile
    private var ready = false
    private val pendingEvents = LinkedList<Pair<String, Any?>>()

    fun markReadyAndFlush() {
        ready = true
        MainThreadUtils.runOnMainThread {
            pendingEvents.forEach {
                // Each queued payload is sent back through the overload that matches its stored
                // type; a null payload goes through the string-map path, whichever overload queued
                // it.
                when (it.second) {
                    is Map<*, *> -> reportEvent(it.first, it.second as Map<String, String>?)
                    is JSONObject -> reportEvent(it.first, it.second as JSONObject?)
                    else -> reportEvent(it.first, null as Map<String, String>?)
                }
            }
            pendingEvents.clear()
        }
    }

    fun reportEvent(eventId: String, params: Map<String, String>?) {
        if (ready) {
            com.lm.components.report.ReportManager.reportEventStringMap(eventId, params)
        } else {
            MainThreadUtils.runOnMainThread {
                // Checked again on the main thread, because markReadyAndFlush may have run between
                // the first check and this block.
                if (ready) {
                    com.lm.components.report.ReportManager.reportEventStringMap(eventId, params)
                } else {
                    pendingEvents.add(Pair<String, Any?>(eventId, params))
                }
            }
        }
    }

    fun reportEvent(eventId: String, params: JSONObject?) {
        if (ready) {
            com.lm.components.report.ReportManager.reportEventJson(eventId, params)
        } else {
            MainThreadUtils.runOnMainThread {
                if (ready) {
                    com.lm.components.report.ReportManager.reportEventJson(eventId, params)
                } else {
                    pendingEvents.add(Pair<String, Any?>(eventId, params))
                }
            }
        }
    }
}
