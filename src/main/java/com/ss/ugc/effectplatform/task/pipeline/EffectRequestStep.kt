/*
 * One pipeline step that hands the request to the given client and returns the response as it is,
 * with no status check; ResponseParseStep does that check.
 */
package com.ss.ugc.effectplatform.task.pipeline

import com.ss.ugc.effectplatform.network.http.INetworkClient
import com.ss.ugc.effectplatform.network.http.NetRequest
import com.ss.ugc.effectplatform.network.http.NetResponse
import common.core.task.Step

/**
 * Sends the request through the request handler.
 */
class EffectRequestStep(private val requestHandler: INetworkClient) : Step<NetRequest, NetResponse> {
    override fun apply(param: NetRequest): NetResponse = requestHandler.fetch(param)
}
