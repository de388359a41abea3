// Stands in for the effect SDK's default network client: sends the request through OkHttp, a POST
// with its params as a JSON body (or an empty body when it has none).
package com.ss.ugc.effectplatform.network.http

import com.google.gson.Gson
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class OkHttpNetworkClient(private val client: OkHttpClient = OkHttpClient()) : INetworkClient {
    override fun fetch(request: NetRequest): NetResponse {
        val builder = Request.Builder().url(request.url)
        request.headers?.forEach { (name, value) -> builder.header(name, value) }
        if (request.method == HttpMethod.POST) {
            val params = request.params
            builder.post(
                if (params != null && request.useJson) {
                    RequestBody.create(MediaType.parse(request.contentType ?: "application/json"), Gson().toJson(params))
                } else {
                    RequestBody.create(null, ByteArray(0))
                }
            )
        }
        val response = client.newCall(builder.build()).execute()
        val body = response.body()!!
        return NetResponse(response.code(), body.byteStream(), body.contentLength())
    }
}
