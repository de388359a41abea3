/*
 * Takes a request URL and body and returns a nullable string; it may throw IOException.
 */
package com.lm.components.crash

import java.io.IOException

interface CrashRequestInterceptor {
    @Throws(IOException::class)
    fun intercept(currentUrl: String?, data: ByteArray?): String?
}
