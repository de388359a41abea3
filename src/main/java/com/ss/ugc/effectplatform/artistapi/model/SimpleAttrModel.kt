/*
 * Identifies an effect by type, source and id, and prints whichever of these are non-null as a
 * JSON-like object.
 */
package com.ss.ugc.effectplatform.artistapi.model

/**
 * SimpleAttrModel
 *
 */
class SimpleAttrModel(
        effect_type: Int? = null,
        source: Int? = null,
        id: String? = null
) {
    var effect_type: Int? = effect_type
    var source: Int? = source
    var id: String? = id
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append("{")
        if (effect_type != null) sb.append("\"effect_type\":" + effect_type + ",")
        if (source != null) sb.append("\"source\":" + source + ",")
        if (id != null) sb.append("\"id\":\"" + id + "\",")
        // Each field adds a trailing comma, so a non-empty result drops the last one before
        // closing. For example, source 3 and id "x" give {"source":3,"id":"x"}, and all fields
        // null give {}.
        var result = sb.toString()
        if (result.length > 1) {
            result = sb.substring(0, sb.length - 1) + "}"
        } else {
            result += "}"
        }
        return result
    }
}
