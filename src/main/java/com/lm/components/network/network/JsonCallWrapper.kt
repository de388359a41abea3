package com.lm.components.network.network

/**
 * executePost stores this in slot 0 of the caller's array. It keeps that array and the postJson
 * call.
 */
class JsonCallWrapper(private val call0: Array<CancelableCall>, private val call1: com.bytedance.retrofit2.b_2<String>) : CancelableCall {
    override fun cancel() {
        call1.b()
    }
}
