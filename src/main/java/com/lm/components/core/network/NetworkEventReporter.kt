/*
 * Forwards network monitor callbacks to SlardarManager, turning null strings into "" and null JSON
 * into a new empty JSONObject. While DebugFlags.debug is set, every report is dropped and
 * isEnabled returns false.
 */
package com.lm.components.core.network

import com.lm.components.apm.SlardarManager
import com.lm.components.core.DebugFlags
import com.lm.components.network.Monitor
import org.json.JSONObject

class NetworkEventReporter : Monitor {

    override fun reportEvent(duration: Long, sendTime: Long, url: String?, ip: String?, traceCode: String?, status: Int, type: Int, extra: JSONObject?) {
        if (!DebugFlags.debug) {
            SlardarManager.reportTrace(duration, sendTime, url ?: "", ip ?: "", traceCode ?: "", status, type, extra ?: JSONObject())
        }
    }

    /**
     * Same as reportEvent, but it goes through SlardarManager's reportTraceSync instead of
     * reportTrace.
     */
    override fun reportEventDirect(
        duration: Long,
        sendTime: Long,
        url: String?,
        ip: String?,
        traceCode: String?,
        status: Int,
        type: Int,
        extra: JSONObject?
    ) {
        if (!DebugFlags.debug) {
            SlardarManager.reportTraceSync(duration, sendTime, url ?: "", ip ?: "", traceCode ?: "", status, type, extra ?: JSONObject())
        }
    }

    override fun reportLog(logType: String?, data: JSONObject?) {
        if (!DebugFlags.debug) {
            SlardarManager.reportEvent(logType ?: "", data ?: JSONObject())
        }
    }

    /**
     * Returns false for every type while debug is on, whatever SlardarManager has enabled.
     */
    override fun isEnabled(type: String?): Boolean {
        if (!DebugFlags.debug) {
            return SlardarManager.isTypeEnabled(type ?: "")
        }
        return false
    }
}
