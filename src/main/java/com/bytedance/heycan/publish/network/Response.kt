/*
 * Holds the common fields of a server response, plus an optional typed payload that is set after
 * construction.
 */
package com.bytedance.heycan.publish.network

/**
 * Common response envelope.
 */
class Response<T>(
    val ret: Int, val errMsg: String, val logId: String, val sysTime: Long
) {
    var data: T? = null

    /**
     * Equality, hashCode and toString use only the four envelope fields, so responses with
     * different data compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is Response<*>) {
            return this.ret == other.ret && this.errMsg == other.errMsg && this.logId == other.logId && this.sysTime == other.sysTime
        }
        return false
    }

    override fun hashCode(): Int {
        var result = ret
        result = 31 * result + errMsg.hashCode()
        result = 31 * result + logId.hashCode()
        result = 31 * result + sysTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "Response(ret=$ret, errMsg=$errMsg, logId=$logId, sysTime=$sysTime)"
    }
}
