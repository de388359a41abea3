package com.lm.components.push.api

import android.content.Context

import org.json.JSONObject

/**
 * event tracker
 */
interface EventTracker {
    /**
     * value, extValue and extra are nullable, so implementations must accept null for each.
     */
    fun trackEvent(
        context: Context?,
        category: String?,
        tag: String?,
        label: String?,
        value: Long?,
        extValue: Long?,
        extra: JSONObject?
    )

    fun trackWithParams(event: String, params: Map<String, String>?)
    fun trackJson(event: String?, params: JSONObject?)
    fun trackDetailed(
        event: String?,
        category: JSONObject?,
        metric: JSONObject?,
        extra: JSONObject?
    )

    fun getCommonParams(): Map<String, String>
    fun getSessionId(): String

    /**
     * Pushes out any events still held back.
     */
    fun flush()
}
