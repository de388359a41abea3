/*
 * Holds one network result as mutable fields, with EMPTY as a placeholder and helpers for success
 * checks and header lookup.
 */
package com.bytedance.heycan.lynx.api

import java.io.InputStream

class LynxResponse(
    var headers: List<Pair<String, String>> = emptyList(),
    var mimeType: String?,
    var body: InputStream? = null,
    var statusCode: Int?,
    var retryCount: Int,
    var message: String? = ""
) {

    companion object factory {
        val EMPTY = LynxResponse(
            emptyList(),
            null,
            null,
            -1,
            -1,
            ""
        )
    }

    val isSuccessful: Boolean
        get() {
            // True only when statusCode is exactly 1, so EMPTY's -1 and a null code both count as
            // unsuccessful.
            return statusCode == 1
        }

    /**
     * A duplicate header name keeps its first position but takes the last value:
     * [(a,1),(b,2),(a,3)] becomes {a=3, b=2}.
     */
    fun toHeaderMap(): Map<String, String> {
        val map = LinkedHashMap<String, String>()
        headers.forEach { map[it.first] = it.second }
        return map
    }

}
