/*
 * Carries a server reply's status fields; data starts null and is set after construction.
 */
package com.bytedance.heycan.homepage.response

internal data class Response<T>(
    val ret: String,
    val errMsg: String,
    val sysTime: Long,
    val logId: String,
) {
    var data: T? = null
}
