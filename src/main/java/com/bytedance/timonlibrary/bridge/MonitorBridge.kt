/*
 * Routes rule-engine monitor reports into ApmMonitor.
 */
package com.bytedance.timonlibrary.bridge

import com.bytedance.rule.service.Listener
import com.bytedance.timonlibrary.core.ApmMonitor
import org.json.JSONObject

object MonitorBridge : Listener {
    override fun reportMonitor(serviceName: String, log: JSONObject?, metric: JSONObject?, category: JSONObject?) {
        // The Listener passes metric before category, while ApmMonitor takes category first, so
        // the arguments are reordered here.
        ApmMonitor.reportMonitor(serviceName, log, category, metric)
    }
}
