/*
 * Runs blocking requests through per-host INetworkApi services from d_2.a and returns the
 * u<String> produced by call.a(), or null. Each request path first runs checkRequestThread and
 * returns null when m.a(url) holds. It then splits url with UrlUtils.parseUrl into a base for
 * d_2.a and a relative @Url path, and turns header maps into b_2 lists. GET and JSON requests turn
 * any Throwable from call.a() into null, while form and raw-body requests let it propagate. A
 * supplied extraCancel array gets a wrapper around the new call in slot 0 before it runs.
 */
package com.lm.components.network.network

import android.os.Looper
import com.bytedance.common.utility.m
import com.bytedance.frameworks.baselib.network.http.NetworkParams
import com.bytedance.frameworks.baselib.network.http.util.UrlUtils
import com.bytedance.retrofit2.d.e
import com.bytedance.retrofit2.u
import com.bytedance.ttnet.h.d_2
import com.google.gson.JsonParser
import com.lm.components.network.NetworkManager
import org.json.JSONObject

class SyncNetworkClientImpl: SyncNetworkClient {

    /**
     * Throws only when the data store enables strict thread checking and the current looper is the
     * main one; with the flag off, requests may block the main thread.
     */
    private fun checkRequestThread() {
        NetworkManager.getInstance().log?.info("yxcore-yxnetwork-", "checkWorksThread")
        if (NetworkManager.getInstance().dataStore.isStrictThreadCheck &&
            Looper.getMainLooper() == Looper.myLooper()) {
            throw IllegalStateException("You mustn't do request in main thread")
        }
    }

    override fun executeGet(url: String, maxLen: Int): u<String>? {
        return executeGetWithParams(url, true, null, maxLen)
    }

    override fun executeGetWithParams(url: String, addCommonParams: Boolean, headers: Map<String, String>?, maxLen: Int): u<String>? {

        return executeGetInternal(maxLen, url, addCommonParams, headers)
    }

    /**
     * Headers become a b_2 list in map iteration order, and a null map gives an empty list.
     * Returns null when d_2.a yields no service or call.a() throws.
     */
    internal fun executeGetInternal(maxLen: Int, url: String,
                                    addCommonParams: Boolean,
                                    headers: Map<String, String>?
    ): u<String>? {
        checkRequestThread()
        if (m.a(url)) {
            return null
        }
        val queryParams = mutableMapOf<String, String>()
        val baseAndPath = UrlUtils.parseUrl(url, queryParams)
        val networkApi = d_2.a(
            baseAndPath.first, INetworkApi::class.java)
        val list = mutableListOf<com.bytedance.retrofit2.b.b_2>()
        headers?.entries?.forEach { entry ->
            list.add(com.bytedance.retrofit2.b.b_2(entry.key, entry.value))
        }
        var response: u<String>? = null
        networkApi?.let { req ->
            val call = req.doGet(addCommonParams, maxLen, baseAndPath.second, queryParams, list, com.bytedance.ttnet.d.d_2())
            response = try {
                call.a()
            } catch (e: Throwable) {
                null
            }
        }
        return response
    }

    override fun executePost(url: String, postParams: JSONObject, addCommonParams: Boolean,
                             headers: Map<String, String>?, extraCancel: Array<CancelableCall>?, maxLen: Int): u<String>? {
        checkRequestThread()
        if (m.a(url)) {
            return null
        }
        // Round-trips through the string form because postJson's @Body takes Gson's JsonObject,
        // not org.json's.
        val jsonObject = JsonParser().parse(postParams.toString()).asJsonObject
        val queryParams = mutableMapOf<String, String>()
        val baseAndPath = UrlUtils.parseUrl(url, queryParams)
        val list = mutableListOf<com.bytedance.retrofit2.b.b_2>()
        headers?.entries?.forEach { entry ->
            list.add(com.bytedance.retrofit2.b.b_2(entry.key, entry.value))
        }

        val api = d_2.a(baseAndPath.first, INetworkApi::class.java)
        var response: u<String>? = null
        api?.let { req ->
            val call = req.postJson(addCommonParams, maxLen, baseAndPath.second, queryParams, jsonObject, list, com.bytedance.ttnet.d.d_2())
            // Slot 0 is set before call.a() blocks, so another thread holding the array can call
            // the wrapper's cancel() during the request; an empty array throws
            // ArrayIndexOutOfBoundsException here.
            extraCancel?.let {
                it[0] = JsonCallWrapper(extraCancel, call)
            }
            response = try {
                call.a()
            } catch (e: Throwable) {
                null
            }
        }
        return response
    }

    internal fun executePostForm(addCommonParams: Boolean, url: String,
                                 queryMap: MutableMap<String, String>,
                                 fieldMap: MutableMap<String, String?>,
                                 headers: Map<String, String>?,
                                 extraCancel: Array<CancelableCall>?,
                                 maxLen: Int): u<String>? {
        checkRequestThread()
        if (m.a(url)) {
            return null
        }
        // query parameters carried in the URL are merged into queryMap
        val urlQuery = mutableMapOf<String, String>()
        val result = UrlUtils.parseUrl(url, urlQuery)
        // URL values overwrite same-named keys in the caller's queryMap, which is mutated: {a=1}
        // with a url ending ?a=2&b=3 ends as {a=2, b=3}.
        for (item in urlQuery.entries) {
            queryMap[item.key] = item.value
        }
        val host = result.first
        val list = mutableListOf<com.bytedance.retrofit2.b.b_2>()
        headers?.entries?.forEach { entry ->
            list.add(com.bytedance.retrofit2.b.b_2(entry.key, entry.value))
        }
        val networkApi = d_2.a(host, INetworkApi::class.java)
        var response: u<String>? = null
        networkApi?.let { req ->
            NetworkParams.putCommonParams(fieldMap, true)
            // fieldMap first passes through NetworkParams.putCommonParams, so its contents after
            // that call are what doPost sends as form fields.
            val call = req.doPost(addCommonParams, maxLen, result.second, queryMap, fieldMap, list, com.bytedance.ttnet.d.d_2())
            extraCancel?.let {
                it[0] = FormCallWrapper(extraCancel, call)
            }
            // Unlike executeGetInternal and executePost, a Throwable from call.a() reaches the
            // caller here and in executePostBodyWithHeaders.
            response = call.a()
        }
        return response
    }

    override fun executePostBody(url: String, data: ByteArray, maxLen: Int): u<String>? {
        return executePostBodyRaw(true, url, data, maxLen)
    }

    internal fun executePostBodyRaw(addCommonParams: Boolean, url: String, data: ByteArray, maxLen: Int): u<String>? {
        // Fresh empty maps are passed because executePostBodyWithHeaders has parseUrl write the
        // URL's query values into queryMap.
        return executePostBodyWithHeaders(addCommonParams,
            url, mutableMapOf(), data, mutableMapOf(), null, maxLen
        )
    }

    override fun executePostBodyWithHeaders(
        addCommonParams: Boolean,
        url: String,
        queryMap: MutableMap<String, String>,
        data: ByteArray,
        headers: Map<String, String>?,
        extraCancel:Array<CancelableCall>?,
        maxLen: Int
    ): u<String>? {
        checkRequestThread()
        if (m.a(url)) {
            return null
        }
        val seqs = mutableMapOf<String, String>()
        val result = UrlUtils.parseUrl(url, queryMap)
        for (item in seqs.entries) {
            queryMap.put(item.key, item.value)
        }
        val list = mutableListOf<com.bytedance.retrofit2.b.b_2>()
        var contentType: String? = null
        // Content-Type is matched case-sensitively and kept out of the header list:
        // {Content-Type=application/octet-stream, X-A=1} gives contentType
        // application/octet-stream and a list holding only X-A. Without that key, contentType
        // stays null.
        headers?.entries?.forEach { entry ->
            if (entry.key == "Content-Type") {
                contentType = entry.value
            } else {
                list.add(com.bytedance.retrofit2.b.b_2(entry.key, entry.value))
            }
        }
        // The extracted contentType is paired with data here, so it travels with the body rather
        // than as a separate header.
        val body = e(contentType, data)
        val networkApi = d_2.a(result.first, INetworkApi::class.java)
        var response: u<String>? = null
        networkApi?.let { req ->
            val call = req.postBody(addCommonParams, maxLen, result.second, queryMap, body, list, com.bytedance.ttnet.d.d_2())
            extraCancel?.let {
                it[0] = BodyCallWrapper(extraCancel, call)
            }
            response = call.a()
        }
        return response
    }
}
