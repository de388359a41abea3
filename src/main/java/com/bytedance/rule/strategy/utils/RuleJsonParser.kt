package com.bytedance.rule.strategy.utils

import org.json.JSONArray
import org.json.JSONObject

object RuleJsonParser {
    /**
     * A JSON object as a map, its objects and arrays as maps and lists; null when it does not
     * parse.
     */
    fun parseMap(json: String): Map<String, Any?>? =
        runCatching { toMap(JSONObject(json)) }.getOrNull()

    private fun toMap(obj: JSONObject): Map<String, Any?> =
        obj.keys().asSequence().associateWith { unwrap(obj.get(it)) }

    private fun unwrap(value: Any?): Any? = when (value) {
        is JSONObject -> toMap(value)
        is JSONArray -> (0 until value.length()).map { unwrap(value.get(it)) }
        JSONObject.NULL -> null
        else -> value
    }
}
