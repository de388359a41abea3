/*
 * Fetch result holding code, status and response body; DEFAULT has code 0 and ERROR has code -1.
 */
package com.lm.components.lynx.bridge

import org.json.JSONObject

data class FetchResponse(val code: Int = 0, val status: Int = 0, val response: String? = null) {

    companion object {
        val DEFAULT = FetchResponse(0, 0, null)

        val ERROR = FetchResponse(-1, 0, null)
    }

    /**
     * Omits code; a null response means the "response" key is left out.
     */
    fun toJson() = JSONObject().apply {
        put("status", status)
        put("response", response)
    }

}
