/*
 * Fetches a URL's body as text; may return null or throw IOException.
 */
package com.lm.components.settings.callback

import java.io.IOException

interface NetworkClient {
    @Throws(IOException::class)
    fun fetch(url:String): String?
}
