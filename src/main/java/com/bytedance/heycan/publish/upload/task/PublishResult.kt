/*
 * Gson model for a publish response, holding the source code and the created resource id.
 */
package com.bytedance.heycan.publish.upload.task

import com.google.gson.annotations.SerializedName

class PublishResult {

    @SerializedName("source")
    var source: Int = 0

    @SerializedName("resource_id")
    var resourceId: String = ""
}
