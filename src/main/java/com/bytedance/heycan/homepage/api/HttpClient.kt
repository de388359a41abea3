/*
 * Declares the host network call: a path, a JSON body, a WebSocket flag and headers produce an
 * HttpResponse or an IOException.
 */
package com.bytedance.heycan.homepage.api

import java.io.IOException
import org.json.JSONObject

interface HttpClient {
    @Throws(IOException::class)
    fun request(
        path: String,
        body: JSONObject,
        isWebSocket: Boolean,
        headers: Map<String, String>
    ): HttpResponse
}
