/*
 * Names an event and the parameter keys it reports. Equality and hashing compare the key array by
 * content, so separate arrays holding the same keys in the same order match.
 */
package com.bytedance.heycan.util.report

data class ReportEvent(val event: CharSequence, val paramsKeys: Array<CharSequence>) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as ReportEvent

        if (event != other.event) return false
        if (!paramsKeys.contentEquals(other.paramsKeys)) return false

        return true
    }

    override fun hashCode(): Int {
        var result = event.hashCode()
        result = 31 * result + paramsKeys.contentHashCode()
        return result
    }
}
