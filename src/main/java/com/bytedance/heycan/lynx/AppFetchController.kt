/*
 * Serves fetch requests from the Lynx bridge by running them through LynxConfig.network and
 * wrapping the result in a FetchResponse. sendRequest is the blocking path, and fetchAsync runs it
 * in a background task and passes the result to a callback. No network, an empty URL, an
 * unsupported method, an unsuccessful response or a thrown exception all give
 * FetchResponse.DEFAULT, so callers cannot tell these cases apart.
 */
package com.bytedance.heycan.lynx

import android.net.Uri
import com.bytedance.heycan.lynx.api.LynxResponse
import com.bytedance.heycan.lynx.bridge.LynxConfig
import com.bytedance.heycan.util.DeviceInfoUtil
import com.bytedance.heycan.util.launchInBackground
import com.lm.components.lynx.bridge.FetchRequest
import com.lm.components.lynx.bridge.FetchResponse
import org.json.JSONObject
import java.util.LinkedHashMap

object AppFetchController {

    /**
     * Both are read once, when the object is first used, so LynxConfig must be set up before then.
     */
    private val fetcher = LynxConfig.network
    private val logger = LynxConfig.logger

    fun sendRequest(fetchRequest: FetchRequest): FetchResponse {
        AppFetchController.logger.info(
            TAG,
            "send request: $fetchRequest",
        )
        // Checked first, so no request is attempted while offline.
        if (!DeviceInfoUtil.isNetworkAvailable(LynxConfig.application)) {
            return FetchResponse.DEFAULT
        }
        val requestWithUrl: FetchRequest? = fetchRequest.takeIf {
            it.url.isNotEmpty()
        }
        if (requestWithUrl == null) {
            return FetchResponse.DEFAULT
        }
        val headers = mapOf("Content-Type" to "application/json; charset=utf-8")
        // The returns inside the when are non-local returns from sendRequest, so getOrElse only
        // comes into play when something throws.
        return kotlin.runCatching {
            when (fetchRequest.method) {
                "GET" -> {
                    val response = fetcher.doGetSync(
                        fetchRequest.url,
                        true,
                        headers,
                    )
                    if (!response.isSuccessful) return FetchResponse.DEFAULT
                    // A successful result always carries 1 and 200, whatever the server's own
                    // status, and a null body becomes an empty string.
                    return FetchResponse(
                        1,
                        200,
                        response.body?.bufferedReader()?.readText().orEmpty(),
                    )
                }

                "POST" -> {
                    val uri =
                        Uri.parse(fetchRequest.url).buildUpon().also { builder ->
                            fetchRequest.queryMap.keys.forEach {
                                builder.appendQueryParameter(it, fetchRequest.queryMap[it])
                            }
                        }.build().toString()
                    // When param is null, no POST is sent and response stays null, which the next
                    // check turns into DEFAULT.
                    val response: LynxResponse? = fetchRequest.param?.toString()
                        ?.toByteArray()
                        ?.let {
                            fetcher.doPostSync(
                                uri,
                                fetchRequest.param.toString().toByteArray(),
                                true,
                                LinkedHashMap(headers),
                            )
                        }
                    if (response?.isSuccessful != true) return FetchResponse.DEFAULT
                    return FetchResponse(
                        1,
                        200,
                        response.body?.bufferedReader()?.readText().orEmpty(),
                    )
                }

                "HEAD" -> {
                    // Only the response headers are returned, packed as
                    // {"data":{header:value,...},"code":0}; the body is not read.
                    val response = fetcher.doGet(fetchRequest.url, true)
                    return if (response.isSuccessful) {
                        val data = JSONObject()
                        for (key in response.headers) {
                            data.put(key.first, key.second)
                        }
                        val result = JSONObject()
                        result.put("data", data)
                        result.put("code", 0)
                        return FetchResponse(
                            1,
                            200,
                            result.toString(),
                        )
                    } else {
                        FetchResponse.DEFAULT
                    }
                }

                else -> {
                    return FetchResponse.DEFAULT
                }
            }
        }.getOrElse { FetchResponse.DEFAULT }
    }

    /**
     * The response is logged, then the listener is called from inside the background task that ran
     * the blocking sendRequest.
     */
    fun fetchAsync(
        fetchRequest: FetchRequest,
        listener: (FetchResponse) -> Unit,
    ) {
        launchInBackground {
            val response = sendRequest(fetchRequest)
            logger.info(
                TAG,
                "app.fetch, request: $fetchRequest, response: $response",
            )
            listener(response)
        }
    }

    const val TAG: String = "AppFetchController"
}
