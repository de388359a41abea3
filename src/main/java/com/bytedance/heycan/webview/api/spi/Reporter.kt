/*
 * Sink supplied by the host for numeric status codes and for named events with JSON data.
 */
package com.bytedance.heycan.webview.api.spi

import org.json.JSONObject

interface Reporter {

    fun reportStatus(code: Int)

    fun reportEvent(event: String, data: JSONObject)
}
