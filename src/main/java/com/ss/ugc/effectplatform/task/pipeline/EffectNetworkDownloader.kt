/*
 * Acts as the download stage of a chain: it fetches the request through the given client and
 * passes a 2xx response on with its body still unread.
 */
package com.ss.ugc.effectplatform.task.pipeline

import com.ss.ugc.effectplatform.network.http.INetworkClient
import com.ss.ugc.effectplatform.network.http.NetRequest
import com.ss.ugc.effectplatform.network.http.NetResponse
import core.base.chain.IEditor

/**
 * Fetches a download url; any status but 2xx fails the pipeline.
 */
class EffectNetworkDownloader(private val client: INetworkClient) : IEditor<NetRequest, NetResponse> {
    override fun process(t: NetRequest): NetResponse {
        val response = client.fetch(t)
        if (response.statusCode !in 200..299) {
            // Closes the body before throwing, since no later stage receives this response to
            // close it.
            response.body.close()
            throw IllegalStateException("download failed, status ${response.statusCode}: ${t.url}")
        }
        return response
    }
}
