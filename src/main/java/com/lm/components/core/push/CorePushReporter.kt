/*
 * Routes the push SDK's tracking calls into the app. Plain events go to ReportManager, metrics go
 * to SlardarManager, and JSON events and flush go to the app's pushCallback. The session id comes
 * from CoreManager, and the common parameters come from the secondary event sender's ssid map.
 */
package com.lm.components.core.push

import android.content.Context
import com.lm.components.core.CoreManager
import com.lm.components.core.PreCoreConfig
import com.lm.components.apm.SlardarManager
import com.lm.components.log.Logger2
import com.lm.components.push.api.EventTracker
import com.lm.components.report.ReportManager
import org.json.JSONObject

class CorePushReporter(val config: PreCoreConfig) :
    EventTracker {
    override fun getSessionId(): String {
        return CoreManager.lastSessionId
    }

    override fun getCommonParams(): Map<String, String> {
        Logger2.debug(
            "yxcore-core",
            "yxcore-yxpush getSSIDs = ${ReportManager.eventSenderSecondary.getSsidMap()?.size}"
        )
        // A null ssid map becomes a new empty map, so the SDK never gets null; the debug line
        // above fetches the map separately and logs its size, or null.
        return ReportManager.eventSenderSecondary.getSsidMap() ?: mutableMapOf()
    }

    override fun trackDetailed(eventName: String?, dimensions: JSONObject?, metrics: JSONObject?, extras: JSONObject?) {
        Logger2.debug(
            "yxcore-yxpush",
            "monitorEvent = serviceName $eventName, category $dimensions, metric: $metrics, extraLog:$extras"
        )
        SlardarManager.reportMetric(eventName, dimensions, metrics, extras)
    }

    override fun trackWithParams(eventName: String, params: Map<String, String>?) {
        Logger2.debug("yxcore-yxpush", "onEvent = eventName $eventName")
        ReportManager.reportEventStringMap(eventName, params)
    }

    override fun trackEvent(
        context: Context?, category: String?, tag: String?, label: String?,
        value: Long?, extValue: Long?, extra: JSONObject?
    ) {
        Logger2.debug(
            "yxcore-yxpush",
            "onEvent = eventName $tag, onEvent = category $category, ext_json: $extra"
        )
        // Null value or extValue are sent as 0.
        ReportManager.reportEventBoxed(context, category, tag, label, value ?: 0L, extValue ?: 0L, extra)
    }

    override fun trackJson(eventName: String?, data: JSONObject?) {
        Logger2.debug("yxcore-core", "yxcore-yxpush onEventV3 = eventName：$eventName, jsonObject: $data")
        // JSON events are not reported here; the app's pushCallback decides what to do with them.
        config.corePushConfig.pushCallback.onEvent(eventName, data)
    }

    override fun flush() {
        Logger2.debug("yxcore-core", "yxcore-yxpush registerSettingsUpdateListener")
        // flush only signals onClose to the app's callback, since this class queues nothing of its
        // own.
        config.corePushConfig.pushCallback.onClose()
    }
}
