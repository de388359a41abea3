/*
 * Receives reported events with their time and session, failed events, and duration updates.
 */
package com.lm.components.report

import org.json.JSONObject

interface EventCallback {

  fun onEvent(eventTime: Long, session: String, event: JSONObject)

  fun onDurationUpdate(durationMs: Long)

  fun onEventFailed(eventTime: Long, session: String, event: JSONObject)
}
