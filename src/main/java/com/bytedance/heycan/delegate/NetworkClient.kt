/*
 * Issues blocking HTTP requests. Relative paths are resolved against the developer-configured
 * server or a built-in base. Headers are the caller's map, with a JSON Content-Type added when
 * that key is missing. headRequest, getRequest and postBytes return null on any exception, while
 * postJson lets exceptions reach its caller.
 */
package com.bytedance.heycan.delegate

import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException
import com.bytedance.heycan.developer.config.DevConfig
import com.bytedance.retrofit2.u
import java.io.IOException
import org.json.JSONObject

object NetworkClient {

    /**
     * 发送head类型请求，同步方法，不得在主线程使用
     */
    fun headRequest(url: String, needCommonParams: Boolean): u<Void>? {
        var response: u<Void>? = null
        try {
            response = com.bytedance.ttnet.h.d_2.a(
                url,
                INetworkApi::class.java
            ).head(url, needCommonParams).a()
        } catch (e: Exception) {
            // Only an HttpResponseException carries a status code, so any other failure is logged
            // with a null status, and the method returns null.
            val statusCode = if (e is HttpResponseException) e.statusCode else null
            AppLogger.logDebug("HeycanNetwork", "url: $url, head request error: $statusCode", null)
        }
        return response
    }

    /**
     * 发送get类型的请求，同步方法，不应该在主线程使用
     */
    fun getRequest(
        url: String,
        needCommonParams: Boolean,
        commonParams: Map<String, String>?
    ): u<String>? {
        return try {
            // A path such as "v1/feed" becomes the base plus "/v1/feed", "/v1/feed" gets no extra
            // slash, and anything starting with "http" is kept as is; an empty customServer falls
            // back to the built-in base.
            val builtUrl = buildUrl(url)
            com.lm.components.network.NetworkManager.getNetworkClient().executeGetWithParams(
                builtUrl,
                needCommonParams,
                buildHeaders(commonParams)
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 发送post类型请求，发送二进制数据，这个方法用来发送protobuf
     * 同步方法，不应该在主线程使用
     */
    fun postBytes(
        url: String,
        byteData: ByteArray,
        needCommonParams: Boolean,
        commonParams: Map<String, String>?
    ): u<String>? {
        return try {
            com.lm.components.network.NetworkManager.getNetworkClient().executePostBodyWithHeaders(
                needCommonParams,
                buildUrl(url),
                linkedMapOf(),
                byteData,
                // The bytes are binary unless the caller names their type.
                buildHeaders(mapOf("Content-Type" to "application/octet-stream") + commonParams.orEmpty()),
                null
            )
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 发送post类型请求，发送json
     * 同步方法
     */
    @Throws(IOException::class)
    fun postJson(
        url: String,
        params: JSONObject,
        needCommonParams: Boolean,
        commonParams: Map<String, String>?
    ): u<String>? {
        // There is no try here, so network failures surface as exceptions rather than as null.
        return com.lm.components.network.NetworkManager.getNetworkClient().executePost(
            buildUrl(url),
            params,
            needCommonParams,
            buildHeaders(commonParams),
            null
        )
    }

    /**
     * 补全url；开发者配置的服务器优先
     */
    private fun buildUrl(url: String) =
        if (url.startsWith("http")) url else DevConfig.customServer.ifEmpty { "https://api.backend.example" } + (if (url.startsWith(
                "/"
            )
        ) "" else "/") + url

    /**
     * Caller entries win, and "application/json" is added only when no exact "Content-Type" key
     * exists. So postBytes keeps its octet-stream entry, getRequest's GET also carries the JSON
     * type, and a lowercase "content-type" from a caller ends up beside the added one.
     */
    private fun buildHeaders(commonParams: Map<String, String>?): Map<String, String> {
        val headers = linkedMapOf<String, String>()
        commonParams?.let {
            headers.putAll(it)
        }
        if (!headers.containsKey("Content-Type")) headers["Content-Type"] = "application/json"
        return headers
    }
}
