package com.bytedance.heycan.init.biz.lynx

import com.bytedance.heycan.delegate.NetworkClient
import com.bytedance.heycan.lynx.api.LynxNetwork
import com.bytedance.heycan.lynx.api.LynxResponse
import java.io.IOException

class LynxResourceLoader : LynxNetwork {

    @Throws(IOException::class)
    override fun doGetSync(url: String, needCommonParams: Boolean, headers: Map<String, String>): LynxResponse {
        val resp = NetworkClient.getRequest(url, needCommonParams, headers)
        // A null response or a non-2xx status gives an empty response instead of throwing;
        // IOException from the request still propagates.
        return if (resp == null || resp.a() !in 200..299) {
            LynxResponse.EMPTY
        } else {
            // Sync calls return no header fields. A status code of 1 marks the success that
            // LynxResponse.isSuccessful reads; failures are EMPTY.
            LynxResponse(
                headers = emptyList(),
                mimeType = contentType(resp),
                body = resp.body()?.byteInputStream(),
                statusCode = 1,
                retryCount = 1
            )
        }
    }

    @Throws(IOException::class)
    override fun doPostSync(url: String, byteData: ByteArray, needCommonParams: Boolean, headers: Map<String, String>?): LynxResponse {
        val resp = NetworkClient.postBytes(url, byteData, needCommonParams, headers)
        return if (resp == null || resp.a() !in 200..299) {
            LynxResponse.EMPTY
        } else {
            LynxResponse(
                headers = emptyList(),
                mimeType = contentType(resp),
                body = resp.body()?.byteInputStream(),
                statusCode = 1,
                retryCount = 1
            )
        }
    }

    private fun contentType(resp: com.bytedance.retrofit2.u<*>): String? {
        return resp.b()?.firstOrNull { it.a.equals("Content-Type", true) }?.b
    }

    // 只取响应头，不读取响应体
    override fun doGet(url: String, needCommonParams: Boolean): LynxResponse {
        // HEAD request: only headers come back, and the same failure rules apply as for the sync
        // calls.
        val resp = NetworkClient.headRequest(url, needCommonParams)
        return if (resp == null || resp.a() !in 200..299) {
            LynxResponse.EMPTY
        } else {
            val headerFields = ArrayList<Pair<String, String>>()
            // Header order is kept, and a repeated name gives one pair per value. A null header
            // set leaves the list empty.
            resp.b()?.forEach {
                headerFields.add(Pair(it.a, it.b))
            }
            // There is no body, so the stream is null.
            LynxResponse(
                headers = headerFields,
                mimeType = contentType(resp),
                body = null,
                statusCode = 1,
                retryCount = 1
            )
        }
    }

}
