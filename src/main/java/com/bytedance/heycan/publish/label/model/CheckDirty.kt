/*
 * Gson target for a response holding the "is_hit" flag; equality, hash and text form all depend on
 * that single boolean alone.
 */
package com.bytedance.heycan.publish.label.model

import com.google.gson.annotations.SerializedName

class CheckDirty {

    @SerializedName("is_hit")
    var isHit: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CheckDirty) return false

        if (isHit != other.isHit) return false

        return true
    }

    override fun hashCode(): Int {
        return if (isHit) 1 else 0
    }

    override fun toString(): String {
        return "CheckDirty(isHit=$isHit)"
    }
}
