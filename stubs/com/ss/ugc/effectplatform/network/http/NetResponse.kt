// Stands in for the effect SDK's network response: status, body stream and its length (-1 when
// unknown).
package com.ss.ugc.effectplatform.network.http

import java.io.InputStream

class NetResponse(val statusCode: Int, val body: InputStream, val contentLength: Long)
