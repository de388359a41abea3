/*
 * Wraps a response and its call for the downloader. Header lookup, an int read, b(), stream access
 * and close all delegate to them, and each one copes with a null response or call.
 */
package com.lm.components.downloader

import com.bytedance.retrofit2.u
import com.ss.android.socialbase.downloader.f.i
import java.io.InputStream

internal class DownloadStreamResponse(
    private val response: u<com.bytedance.retrofit2.d.g>?,
    private val call: com.bytedance.retrofit2.b_2<*>?
) : i {
    /**
     * A null name, a null response, a null header list or no match all give an empty string, never
     * null.
     */
    override fun a(name: String?): String {
        if (name == null) {
            return ""
        }
        if (response != null) {
            val headerList = response!!.b()
            if (headerList != null) {
                for (header in headerList) {
                    val headerName = header.a
                    if (name.equals(headerName, ignoreCase = true)) {
                        return header.b
                    }
                }
            }
        }
        return ""
    }

    /**
     * Returns response.a(), or 0 when no response exists.
     */
    override fun a(): Int {
        return if(response!=null)response!!.a() else 0
    }

    override fun b() {
        call?.b()
    }

    override fun c(): InputStream? {
        return response?.b?.`in`()
    }

    /**
     * Closes whatever `in`() returns at the time of the call; nothing happens when response or
     * response.b is null.
     */
    override fun d() {
        response?.b?.`in`()?.close()
    }


}
