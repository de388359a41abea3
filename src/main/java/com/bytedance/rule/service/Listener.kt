package com.bytedance.rule.service

import org.json.JSONObject

/**
 * Takes the engine's monitor reports.
 */
interface Listener {
    fun reportMonitor(serviceName: String, log: JSONObject?, metric: JSONObject?, category: JSONObject?)
}
