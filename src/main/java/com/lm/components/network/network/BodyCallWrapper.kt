/*
 * Wraps the postBody call so cancel() forwards to that call's b().
 */
package com.lm.components.network.network

class BodyCallWrapper(private val cancelSlots: Array<CancelableCall>, private val call: com.bytedance.retrofit2.b_2<String>) : CancelableCall {
    override fun cancel() {
        call.b()
    }
}
