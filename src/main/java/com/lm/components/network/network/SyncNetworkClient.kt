/*
 * Defines the blocking request contract that SyncNetworkClientImpl implements, where each call
 * returns a u<String> response or null.
 */
package com.lm.components.network.network

import com.bytedance.retrofit2.u
import org.json.JSONObject

interface SyncNetworkClient {

    /**
     * GETs default maxLen to Int.MAX_VALUE while the POST variants default to -1; an extraCancel
     * array, when given, needs room for slot 0.
     */
    fun executeGet(url: String, maxLen: Int = Int.MAX_VALUE): u<String>?

    fun executeGetWithParams(url: String, addCommonParams: Boolean, headers: Map<String, String>?, maxLen: Int = Int.MAX_VALUE): u<String>?

    fun executePost(url: String, postParams: JSONObject, addCommonParams: Boolean, headers: Map<String, String>?, extraCancel: Array<CancelableCall>?, maxLen: Int = -1): u<String>?

    fun executePostBody(url: String, data: ByteArray, maxLen: Int = -1): u<String>?

    fun executePostBodyWithHeaders(addCommonParams: Boolean, url: String, queryMap: MutableMap<String, String>, data: ByteArray, headers: Map<String, String>?, extraCancel:Array<CancelableCall>?, maxLen: Int = -1): u<String>?
}
