package com.bytedance.heycan.editor.effect

import java.io.InputStream

/**
 * Fields stay mutable, so the values used are those at the time toNetResponse is called.
 */
class DownloadResponse(var statusCode: Int, var stream: InputStream?, var contentLength: Long, var contentType: String? = null) {
  fun toNetResponse(): com.ss.ugc.effectplatform.a.b.f {
    // A null stream is never wrapped; b_2() is passed instead.
    val body: com.ss.ugc.effectplatform.a.b.a_2 = stream?.let {
      InputStreamBody(it)
    } ?: com.ss.ugc.effectplatform.a.b.b_2()
    return com.ss.ugc.effectplatform.a.b.f(statusCode, body, contentLength, contentType)
  }
}
