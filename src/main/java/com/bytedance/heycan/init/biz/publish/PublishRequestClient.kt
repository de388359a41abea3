/*
 * Implements Network by posting JSON through NetworkClient and turning the reply into an
 * UploadResult.
 */
package com.bytedance.heycan.init.biz.publish

import com.bytedance.heycan.delegate.NetworkClient
import com.bytedance.heycan.publish.api.Network
import com.bytedance.heycan.publish.api.UploadResult
import org.json.JSONObject
import java.io.IOException

class PublishRequestClient : Network{

    @Throws(IOException::class)
    override fun request(url: String, params: JSONObject, needCommonParams: Boolean, headers: Map<String, String>): UploadResult {
        val resp = NetworkClient.postJson(url, params, needCommonParams, headers)
        // Only a non-null reply whose a() lies in 200..299 yields a result, built from b cast to
        // String and 1. Anything else gives UploadResult.empty.
        return if (resp != null && resp.a() in 200..299) {
            UploadResult(resp.b as String, 1)
        } else {
            UploadResult.empty
        }
    }
}
