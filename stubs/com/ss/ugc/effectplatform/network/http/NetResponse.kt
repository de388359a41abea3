// Stands in for the effect SDK's network response: status, body stream, its length (-1 when
// unknown) and the client's error message when the request failed.
package com.ss.ugc.effectplatform.network.http

import java.io.InputStream

class NetResponse(val statusCode: Int, val body: InputStream, val contentLength: Long, val errorMessage: String? = null)
