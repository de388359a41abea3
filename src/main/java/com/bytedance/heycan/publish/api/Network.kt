/*
 * Host network hook: sends a JSON body to a URL with headers and an optional token, yielding
 * UploadResult or IOException.
 */
package com.bytedance.heycan.publish.api

import org.json.JSONObject
import java.io.IOException

interface Network {

    @Throws(IOException::class)
    fun request(url: String, body: JSONObject, useToken: Boolean, headers: Map<String, String>): UploadResult
}
