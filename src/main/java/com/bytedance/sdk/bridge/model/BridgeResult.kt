/*
 * Builds the answer a bridge method gives the page. The two factories differ only in the code they
 * set and in argument order: success takes the data first, error takes the message first.
 */
package com.bytedance.sdk.bridge.model

import org.json.JSONObject

/**
 * What a bridge method answers to the page: a code (1 success, 0 error), its data and a message.
 */
class BridgeResult {
    /**
     * Starts at CODE_ERROR, so a result built directly and never set reads as an error.
     */
    var code: Int = CODE_ERROR
    var data: JSONObject? = null
    var message: String? = null

    companion object {
        const val CODE_SUCCESS = 1
        const val CODE_ERROR = 0

        fun createSuccessResult(data: JSONObject? = null, message: String? = null): BridgeResult {
            val result = BridgeResult()
            result.code = CODE_SUCCESS
            result.data = data
            result.message = message
            return result
        }

        fun createErrorResult(message: String? = null, data: JSONObject? = null): BridgeResult {
            val result = BridgeResult()
            result.code = CODE_ERROR
            result.data = data
            result.message = message
            return result
        }
    }
}
