/*
 * Reads values from org.json objects that may be null, never throwing and falling back to a
 * default or a new empty container.
 */
package com.bytedance.sdk.bytebridge.base.util

import org.json.JSONArray
import org.json.JSONObject

object JsonUtils {
    fun optLong(json: JSONObject?, key: String, defaultValue: Any): Long {
        // defaultValue must be a Long at runtime; an unparsable value such as "x", or the empty
        // string for an absent key, also yields it.
        if (json == null) return defaultValue as Long
        return try {
            json.optString(key).toLong()
        } catch (e: NumberFormatException) {
            defaultValue as Long
        }
    }

    fun optJsonObject(obj: JSONObject?, key: String): JSONObject = try {
        when {
            obj == null -> JSONObject()
            // This key returns the whole object instead of a child.
            key == "__all_params__" -> obj
            else -> obj.optJSONObject(key) ?: JSONObject()
        }
    } catch (e: Exception) {
        JSONObject()
    }

    fun optJsonArray(obj: JSONObject?, key: String): JSONArray = try {
        when {
            obj == null -> JSONArray()
            else -> obj.optJSONArray(key) ?: JSONArray()
        }
    } catch (e: Exception) {
        JSONArray()
    }

}
