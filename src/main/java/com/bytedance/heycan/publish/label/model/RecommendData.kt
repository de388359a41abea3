/*
 * Gson target for the "rec_tags" string list; equality compares the lists element by element, two
 * null lists count as equal, and a null list hashes to 0.
 */
package com.bytedance.heycan.publish.label.model

import com.google.gson.annotations.SerializedName

class RecommendData {

    @SerializedName("rec_tags")
    var recTags: List<String>? = null

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is RecommendData) return false

        if (recTags != other.recTags) return false

        return true
    }

    override fun hashCode(): Int {
        return recTags?.hashCode() ?: 0
    }

    override fun toString(): String {
        return "RecommendData(recTags=$recTags)"
    }
}
