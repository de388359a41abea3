package com.lm.components.report

import org.json.JSONObject

/**
 * onEventFailed takes the same arguments as onEvent, so one handler can serve both.
 */
interface EventCallback {

  fun onEvent(delayMillis: Long, logType: String, params: JSONObject)

  fun onDurationUpdate(durationMs: Long)

  fun onEventFailed(delayMillis: Long, logType: String, params: JSONObject)
}
