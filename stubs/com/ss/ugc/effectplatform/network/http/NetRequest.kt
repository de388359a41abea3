// Stands in for the effect SDK's network request: url, method and whether a cached answer may do.
package com.ss.ugc.effectplatform.network.http

class NetRequest(val url: String, val method: HttpMethod = HttpMethod.GET, val useCache: Boolean = true)
