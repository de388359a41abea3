/*
 * HTTP layer supplied by the host, which WebViewConfig initialize requires. Each call returns a
 * WebResponse holding a body string, a status code, an optional stream and a MIME type, and may
 * throw IOException.
 */
package com.bytedance.heycan.webview.api.spi

import org.json.JSONObject
import java.io.IOException
import java.io.InputStream

interface Network {

    data class WebResponse(
        val ret: String,
        val status: Int,
        val inputStream: InputStream?,
        val mimeType: String,
    )

    @Throws(IOException::class)
    fun postJson(url: String, data: JSONObject, auth: Boolean, header: Map<String, String>): WebResponse

    @Throws(IOException::class)
    fun postForm(url: String, auth: Boolean, data: Map<String, String>?): WebResponse

    /**
     * When a caller omits timeout, it takes the default value of -1.
     */
    @Throws(IOException::class)
    fun postFormSync(
        auth: Boolean,
        url: String,
        param: Map<String, String>?,
        header: Map<String, String>?,
        timeout: Int = -1
    ): WebResponse

}
