package com.bytedance.rule.service

import com.bytedance.rule.Ruler
import org.json.JSONObject

/**
 * Hands each report to the monitor listener, and, while reporting is on, to the statistics
 * events as one object of category, metric and extra.
 */
class Reporter : ReportSink {
    var netConfig: NetConfig? = null
    var reportEnabled = false

    override fun report(serviceName: String, category: JSONObject?, metric: JSONObject?, extra: JSONObject?) {
        if (Ruler.isMonitorEnabled) {
            Ruler.listener?.reportMonitor(serviceName, extra, metric, category)
        }
        if (reportEnabled) {
            val params = JSONObject()
            for (part in listOf(category, metric, extra)) {
                part?.keys()?.forEach { params.put(it, part.get(it)) }
            }
            netConfig?.trackEvent(serviceName, params)
        }
    }
}
