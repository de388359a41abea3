package com.bytedance.rule.service

import org.json.JSONObject

/**
 * Sends the engine's statistics events.
 */
interface NetConfig {
    fun trackEvent(eventName: String, eventParam: JSONObject?)
}
