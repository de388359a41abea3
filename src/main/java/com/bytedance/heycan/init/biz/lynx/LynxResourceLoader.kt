package com.bytedance.heycan.init.biz.lynx

import com.bytedance.heycan.delegate.NetworkClient
import com.bytedance.heycan.lynx.api.LynxNetwork
import com.bytedance.heycan.lynx.api.LynxResponse
import java.io.IOException

class LynxResourceLoader : LynxNetwork {

    @Throws(IOException::class)
    override fun doGetSync(url: String, html: Boolean, headers: Map<String, String>?): LynxResponse {
        val resp = NetworkClient.getRequest(url, html, headers)
        val raw = resp?.raw()
        // A null response, a missing raw response or a non-2xx status gives an empty response
        // instead of throwing; IOException from the request still propagates.
        return if (resp == null || raw == null || !raw.isSuccessful) {
            LynxResponse.factory.empty()
        } else {
            // The body must already be a String, or the cast throws ClassCastException. Sync calls
            // return no header fields.
            LynxResponse(
                headerFields = emptyList(),
                response = resp.body() as String,
                contentStream = raw.body.`in`(),
                statusCode = 1,
                contentEncoding = resp.code()
            )
        }
    }

    @Throws(IOException::class)
    override fun doPostSync(url: String, byteData: ByteArray, html: Boolean, headers: Map<String, String>?): LynxResponse {
        val resp = NetworkClient.postBytes(url, byteData, html, headers)
        val raw = resp?.raw()
        return if (resp == null || raw == null || !raw.isSuccessful) {
            LynxResponse.factory.empty()
        } else {
            LynxResponse(
                headerFields = emptyList(),
                response = resp.body() as String,
                contentStream = raw.body.`in`(),
                statusCode = 1,
                contentEncoding = resp.code()
            )
        }
    }

    // 只取响应头，不读取响应体
    override fun doGet(url: String, encoding: Boolean): LynxResponse {
        // HEAD request: only headers come back, and the same failure rules apply as for the sync
        // calls.
        val resp = NetworkClient.headRequest(url, encoding)
        val raw = resp?.raw()
        return if (resp == null || raw == null || !raw.isSuccessful) {
            LynxResponse.factory.empty()
        } else {
            val headerFields = ArrayList<Pair<String, String>>()
            // Header order is kept, and a repeated name gives one pair per value. A null header
            // set leaves the list empty.
            raw.headers?.forEach {
                headerFields.add(Pair(it.name, it.value))
            }
            // There is no body, so the text is empty and the stream is null.
            LynxResponse(
                headerFields = headerFields,
                response = "",
                contentStream = null,
                statusCode = 1,
                contentEncoding = resp.code()
            )
        }
    }

}
