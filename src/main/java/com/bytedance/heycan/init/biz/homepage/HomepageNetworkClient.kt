/*
 * Implements the homepage HttpClient by posting the JSON params, flag and headers through the
 * shared NetworkClient and wrapping the result in an HttpResponse.
 */
package com.bytedance.heycan.init.biz.homepage

import com.bytedance.heycan.delegate.NetworkClient
import com.bytedance.heycan.homepage.api.HttpClient
import com.bytedance.heycan.homepage.api.HttpResponse
import java.io.IOException
import org.json.JSONObject

class HomepageNetworkClient : HttpClient {

    @Throws(IOException::class)
    override fun request(
        url: String,
        params: JSONObject,
        needCommonParams: Boolean,
        headers: Map<String, String>
    ): HttpResponse {
        val response = NetworkClient.postJson(url, params, needCommonParams, headers)
        // A null response or a failed check returns HttpResponse.EMPTY rather than throwing.
        return if (response != null && response.a() in 200..299) {
            // The cast throws if b is null or holds anything other than a String.
            HttpResponse(response.b as String, 0)
        } else {
            HttpResponse.EMPTY
        }
    }
}
