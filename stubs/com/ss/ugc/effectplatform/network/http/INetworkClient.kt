// Stands in for the effect SDK's network client type, which the host app provides.
package com.ss.ugc.effectplatform.network.http

interface INetworkClient {
    fun fetch(request: NetRequest): NetResponse
}
