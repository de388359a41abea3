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
        iv: Boolean,
        extraTags: MutableMap<String, String>?
    ): HttpResponse {
        val response = NetworkClient.postJson(url, params, iv, extraTags)
        // A null response or a failed check returns HttpResponse.empty() rather than throwing.
        return if (response != null && response.a != null && response.a.a()) {
            // The body is cast to String, so a non-String body throws ClassCastException here.
            HttpResponse(response.b as String, 0)
        } else {
            HttpResponse.empty()
        }
    }
}
