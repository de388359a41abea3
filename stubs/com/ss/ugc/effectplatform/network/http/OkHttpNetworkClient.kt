// Stands in for the effect SDK's default network client: sends the request through OkHttp.
package com.ss.ugc.effectplatform.network.http

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody

class OkHttpNetworkClient(private val client: OkHttpClient = OkHttpClient()) : INetworkClient {
    override fun fetch(request: NetRequest): NetResponse {
        val builder = Request.Builder().url(request.url)
        if (request.method == HttpMethod.POST) {
            builder.post(RequestBody.create(null, ByteArray(0)))
        }
        val response = client.newCall(builder.build()).execute()
        val body = response.body()!!
        return NetResponse(response.code(), body.byteStream(), body.contentLength())
    }
}
