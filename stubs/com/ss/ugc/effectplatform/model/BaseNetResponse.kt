// Stands in for the effect platform SDK's response base: the payload, status code and message of
// one parsed response.
package com.ss.ugc.effectplatform.model

abstract class BaseNetResponse<T> {
    abstract fun getResponseData(): T?

    open fun getStatusCode(): Int = 0

    open fun getResponseMessage(): String = ""
}
