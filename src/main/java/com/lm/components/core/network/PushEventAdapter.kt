/*
 * Bridges push-module data reports to ReportManager, with each method mapping to one ReportManager
 * call. Only reportMap also writes a debug log, under the yxcore-yxpush tag.
 */
package com.lm.components.core.network

import android.content.Context
import com.lm.components.log.Logger2
import com.lm.components.network.DataReport
import com.lm.components.report.ReportManager
import org.json.JSONObject

class PushEventAdapter : DataReport {
    override fun reportMap(eventId: String, extra: Map<String, String>?) {
        Logger2.debug("yxcore-yxpush", "onEvent = eventName $eventId")
        ReportManager.reportEventStringMap(eventId, extra)
    }

    override fun reportInit(context: Context?, category: String?, content: String?) {
        ReportManager.reportEvent(context, category, content)
    }

    /**
     * Nullable context, category, label, status and extra are forwarded without defaults, together
     * with duration and gap.
     */
    override fun reportTimedEvent(
        context: Context?,
        category: String?,
        label: String?,
        status: String?,
        duration: Long,
        gap: Long,
        extra: JSONObject?
    ) {
        ReportManager.reportEventDetail(context, category, label, status, duration, gap, extra)
    }
}
