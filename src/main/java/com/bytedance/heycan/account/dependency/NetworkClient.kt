/*
 * Host-supplied HTTP POST of a JSON body; returns a nullable string and may throw IOException.
 */
package com.bytedance.heycan.account.dependency

import org.json.JSONObject
import java.io.IOException

interface NetworkClient {

    @Throws(IOException::class)
    fun post(
        url: String,
        body: JSONObject,
        headers: HashMap<String, String>? = null
    ): String?

}
