/*
 * Sends crash payloads through NetworkManager's POST service. A null or empty url, or a null body,
 * returns an empty string without sending, and a null response yields null.
 */
package com.lm.components.core.npth

import com.lm.components.crash.CrashRequestInterceptor
import com.lm.components.network.NetworkManager
import java.io.IOException

class NpthNetworkSender : CrashRequestInterceptor {
    @Throws(IOException::class)
    override fun intercept(url: String?, bytes: ByteArray?): String? {
        if (url == null || url.isEmpty()) {
            return ""
        }
        if (bytes == null) {
            return ""
        }
        return NetworkManager.getService().executePostBody(url, bytes)?.b
    }
}
