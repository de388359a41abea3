/*
 * Holds one effect's favorite state and renders its non-null fields as a compact JSON-like object
 * string.
 */
package com.ss.ugc.effectplatform.artistapi.model

/**
 * FavoriteInfo Model
 *
 */
class FavoriteInfoModel {
    var id: String? = null
    var effect_type: Int? = null
    var source: Int? = null
    var has_favorited: Boolean? = null
    var timestamp: Long? = null
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("{")
        if (id != null) sb.append("\"id\":\"" + id + "\",")
        if (effect_type != null) sb.append("\"effect_type\":" + effect_type + ",")
        if (source != null) sb.append("\"source\":" + source + ",")
        if (has_favorited != null) sb.append("\"has_favorited\":" + has_favorited + ",")
        if (timestamp != null) sb.append("\"timestamp\":" + timestamp + ",")
        var result = sb.toString()
        // Every appended field ends in a comma, so a non-empty result cuts the last one before
        // closing. For example, id "a" and source 2 give {"id":"a","source":2}, and all fields
        // null give {}.
        if (result.length > 1) {
            result = sb.substring(0, sb.length - 1) + "}"
        } else {
            result += "}"
        }
        return result
    }
}
