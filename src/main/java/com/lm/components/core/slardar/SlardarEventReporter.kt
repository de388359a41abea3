/*
 * Forwards APM events to ReportManager as string-map events and logs each event id at debug level
 * first.
 */
package com.lm.components.core.slardar

import com.lm.components.apm.SlardarReport
import com.lm.components.log.Logger2
import com.lm.components.report.ReportManager

/**
 * 打点
 */
class SlardarEventReporter : SlardarReport {
    override fun report(eventId: String, map: Map<String, String>?) {
        Logger2.debug("yxcore-core", "onEvent = eventName $eventId")
        ReportManager.reportEventStringMap(eventId, map)
    }
}
