// Stands in for the effect SDK's URL helper: adds params to a URL's query, URL-encoded.
package com.ss.ugc.effectplatform.util

object UrlUtils2 {
    fun addCommonParams(params: Map<String, String>, url: String): String {
        if (params.isEmpty()) return url
        val query = params.entries.joinToString("&") { (key, value) -> UrlHelper.encode(key) + "=" + UrlHelper.encode(value) }
        return url + (if (url.contains('?')) "&" else "?") + query
    }
}
