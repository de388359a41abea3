/*
 * Gson target for the "sug_tags" string list; equality compares lists element by element, two null
 * lists are equal, and a null list hashes to 0.
 */
package com.bytedance.heycan.publish.label.model

import com.google.gson.annotations.SerializedName

class ThinkData {

    @SerializedName("sug_tags")
    var sugTags: List<String>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ThinkData) return false

        if (sugTags != other.sugTags) return false

        return true
    }

    override fun hashCode(): Int {
        return sugTags?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "ThinkData(sugTags=$sugTags)"
    }
}
