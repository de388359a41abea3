package com.ss.ugc.effectplatform.task.pipeline

import com.ss.ugc.effectplatform.network.http.NetResponse
import common.core.task.Step

/**
 * Reads the body text of a 2xx response; any other status fails the pipeline with the client's
 * message when it gave one.
 */
class ResponseParseStep : Step<NetResponse, String> {
    override fun apply(param: NetResponse): String {
        param.body.use { body ->
            if (param.statusCode !in 200..299) {
                throw IllegalStateException(param.errorMessage ?: "http status ${param.statusCode}")
            }
            return body.readBytes().toString(Charsets.UTF_8)
        }
    }
}
