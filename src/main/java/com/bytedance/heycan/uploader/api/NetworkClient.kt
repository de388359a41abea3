/*
 * Pluggable transport that takes an API path, a JSON body and headers, and returns the raw
 * response text or null.
 */
package com.bytedance.heycan.uploader.api

import java.io.IOException
import org.json.JSONObject

fun interface NetworkClient {
    @Throws(IOException::class)
    fun request(path: String, body: JSONObject, headers: HashMap<String, String>): String?
}
