// Stands in for the effect SDK's checked response: status code 0 means success.
package com.ss.ugc.effectplatform.model

interface BaseResponse {
    val statusCode: Int
    val responseMessage: String?

    fun checkStatusCode(): Boolean = statusCode == 0
}
