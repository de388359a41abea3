/*
 * Holds an HTTP status, body stream and content length, and converts them into the effect SDK's
 * NetResponse.
 */
package com.bytedance.heycan.editor.effect

import com.ss.ugc.effectplatform.network.http.NetResponse
import java.io.ByteArrayInputStream
import java.io.InputStream

/**
 * contentType is stored here but not passed on to the NetResponse.
 */
class DownloadResponse(var statusCode: Int, var stream: InputStream?, var contentLength: Long, var contentType: String? = null) {
  fun toNetResponse(): NetResponse {
    // A null stream becomes an empty body.
    val body: InputStream = stream ?: ByteArrayInputStream(ByteArray(0))
    return NetResponse(statusCode, body, contentLength)
  }
}
