// Stands in for the effect platform SDK's response base: the payload, status code and message of
// one parsed response, checked as a BaseResponse.
package com.ss.ugc.effectplatform.model

abstract class BaseNetResponse<T> : BaseResponse {
    abstract fun getResponseData(): T?

    override fun getStatusCode(): Int = 0

    override fun getResponseMessage(): String = ""
}
