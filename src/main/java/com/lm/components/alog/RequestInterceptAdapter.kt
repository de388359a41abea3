/*
 * Implements k by passing each url and data pair to the CrashRequestInterceptor and returning its
 * answer unchanged.
 */
package com.lm.components.alog

import com.bytedance.crash.l.k
import com.lm.components.crash.CrashRequestInterceptor

internal class RequestInterceptAdapter(private val requestIntercept: CrashRequestInterceptor) : k {
    override fun a(url: String?, data: ByteArray?): String? {
        return requestIntercept.intercept(url, data)
    }
}
