/*
 * Passes crash-reporting events to ReportManager unchanged, logging the event name at debug level
 * first; null params are handed on as null.
 */
package com.lm.components.core.npth

import com.lm.components.crash.CrashReporter
import com.lm.components.log.Logger2
import com.lm.components.report.ReportManager

class NpthEventReporter : CrashReporter {

    override fun reportEvent(eventName: String, params: Map<String, String>?) {
        Logger2.debug("yxcore-core", "onEvent = eventName $eventName")
        ReportManager.reportEventStringMap(eventName, params)
    }
}
