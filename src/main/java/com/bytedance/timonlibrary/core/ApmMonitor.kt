/*
 * Connects the library to the SDK monitor. start sets the config and report endpoints, then
 * initialises the monitor with device id, host aid and channel. reportMonitor later looks up an
 * instance by the same id string used in start, so reports go to the monitor that start
 * configured.
 */
package com.bytedance.timonlibrary.core

import android.app.Application
import com.bytedance.framwork.core.sdkmonitor.SDKMonitor
import com.bytedance.framwork.core.sdkmonitor.SDKMonitorUtils
import org.json.JSONObject

object ApmMonitor {

    fun start(context: Application, channel: String, deviceId: String, aid: Int) {
        val params = JSONObject()
        params.put("device_id", deviceId)
        params.put("host_aid", aid)
        params.put("channel", channel)
        SDKMonitorUtils.setConfigUrl("YOUR_MONITOR_AID", listOf("https://monitor.example/monitor/appmonitor/v2/settings"))
        SDKMonitorUtils.setDefaultReportUrl("YOUR_MONITOR_AID", listOf("https://monitor.example/monitor/collect/"))
        SDKMonitorUtils.initMonitor(context, "YOUR_MONITOR_AID", params, object : SDKMonitor.ParamsProvider {
            override fun getSessionId(): String? {
                // No session id is supplied.
                return null
            }

            // The same three values are sent again as string common params; aid becomes its
            // decimal text, e.g. 42 becomes "42".
            override fun getCommonParams(): Map<String, String> {
                val headers = mutableMapOf<String, String>()
                headers["device_id"] = deviceId
                headers["host_aid"] = aid.toString()
                headers["channel"] = channel
                return headers
            }
        })
    }

    fun reportMonitor(serviceName: String, log: JSONObject?, category: JSONObject?, metric: JSONObject?) {
        // Any throwable from the lookup or the report is caught and logged under tag
        // Timon-ApmUtils, so the caller does not see the failure.
        try {
            SDKMonitorUtils.getInstance("YOUR_MONITOR_AID").monitorEvent(serviceName, log, category, metric)
        } catch (ex: Throwable) {
            TimonLogger.info("ApmUtils", "monitor error:" + ex.message)
        }
    }
}
