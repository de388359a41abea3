/*
 * Wraps a response body, status code and error message. Only status 0 counts as success, so EMPTY,
 * with status -1, fails.
 */
package com.bytedance.heycan.homepage.api

class HttpResponse(
    var body: String?,
    var statusCode: Int,
    var errorMessage: String? = ""
) {
    /**
     * 状态码，0表示没有错误
     */
    val isSuccess: Boolean get() = statusCode == 0

    companion object {
        val EMPTY = HttpResponse(null, -1)
    }
}
