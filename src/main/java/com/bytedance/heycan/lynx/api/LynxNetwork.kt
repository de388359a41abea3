package com.bytedance.heycan.lynx.api

import java.io.IOException

/**
 * Network contract for GET and POST requests that return a LynxResponse.
 */
interface LynxNetwork {

    fun doGet(url: String, useCache: Boolean): LynxResponse

    @Throws(IOException::class)
    fun doGetSync(
        url: String,
        useCache: Boolean,
        headers: Map<String, String>
    ): LynxResponse

    @Throws(IOException::class)
    fun doPostSync(
        url: String,
        data: ByteArray,
        useCache: Boolean,
        headers: Map<String, String>? = null
    ): LynxResponse

}
