/*
 * Lets the logging component report events. Each report is logged at debug level and then passed
 * to ReportManager with its string map.
 */
package com.lm.components.core.report

import com.lm.components.log.EventReporter
import com.lm.components.log.Logger2
import com.lm.components.report.ReportManager

/**
 * 适配ReportManager和Logger2
 */
class ReportEventAdapter: EventReporter{

    override fun report(eventId: String, extra: Map<String, String>?) {
        Logger2.debug("yxcore-core", "onEvent = eventName $eventId")
        ReportManager.reportEventStringMap(eventId, extra)

    }

}
