// Stands in for the effect SDK's network request: url, method, whether a cached answer may do, and
// for API calls the params (sent as the JSON body when useJson), their content type and headers.
package com.ss.ugc.effectplatform.network.http

class NetRequest(
    val url: String,
    val method: HttpMethod = HttpMethod.GET,
    val useCache: Boolean = true,
    val params: Map<String, Any>? = null,
    val contentType: String? = null,
    val useJson: Boolean = false,
    val headers: Map<String, String>? = null
)
