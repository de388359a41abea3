/*
 * Receives named results: a full response with status, headers and body, headers alone, a generic
 * event, or an error.
 */
package com.bytedance.heycan.lynx.api

import org.json.JSONObject

interface LynxEventCallback {

    fun onResponse(name: String, status: Int, headers: JSONObject, body: JSONObject)

    fun onHeaders(name: String, headers: Map<String, String>)

    fun onEvent(name: String, params: JSONObject)

    fun onError(throwable: Throwable)

}
