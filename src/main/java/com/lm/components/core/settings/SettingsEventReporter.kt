/*
 * Forwards settings-component events to ReportManager as string-map events and writes a debug log
 * line with the event id before each report; a null map is passed on as is.
 */
package com.lm.components.core.settings

import com.lm.components.log.Logger2
import com.lm.components.report.ReportManager
import com.lm.components.settings.callback.Reporter

/**
 * 管控打点
 * @see com.lm.components.settings.callback.Reporter
 */
class SettingsEventReporter : Reporter {
    override fun report(eventId: String, map: Map<String, String>?) {
        Logger2.debug("yxcore-core", "onEvent = eventName $eventId")
        ReportManager.reportEventStringMap(eventId, map)
    }
}
