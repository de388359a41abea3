/*
 * Describes one effect resource by effect id, resource id, path and type, and round-trips it
 * through org.json using the same four keys.
 */
package com.bytedance.dreamworks.model

import org.json.JSONObject

class EffectInfo(
    val effectId: String = "",
    val resourceId: String = "",
    val path: String = "",
    val type: String = ""
) {

    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("effectId", effectId)
        json.put("resourceId", resourceId)
        json.put("path", path)
        json.put("type", type)
        return json
    }

    companion object {

        /**
         * Missing keys become empty strings rather than errors.
         */
        fun parse(json: JSONObject): EffectInfo {
            val effectId = json.optString("effectId") ?: ""
            val resourceId = json.optString("resourceId") ?: ""
            val path = json.optString("path") ?: ""
            val type = json.optString("type") ?: ""
            return EffectInfo(effectId, resourceId, path, type)
        }
    }
}
