// Stands in for the effect SDK's URL helper: URL-encodes text (UTF-8).
package com.ss.ugc.effectplatform.util

import java.net.URLEncoder

object UrlHelper {
    fun encode(text: String): String = URLEncoder.encode(text, "UTF-8")
}
