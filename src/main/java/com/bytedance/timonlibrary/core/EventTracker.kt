/*
 * Sends a named event with optional JSON params to EventLogger and returns its result.
 */
package com.bytedance.timonlibrary.core

import com.ss.android.common.event.EventLogger
import org.json.JSONObject

object EventTracker {
    fun trackEvent(eventName: String, params: JSONObject?) = EventLogger.onEvent(eventName, params)
}
