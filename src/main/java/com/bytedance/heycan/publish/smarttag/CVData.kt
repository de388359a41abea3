/*
 * Gson model holding computer-vision tags and their id.
 */
package com.bytedance.heycan.publish.smarttag

import com.google.gson.annotations.SerializedName

data class CVData(
    @SerializedName("cv_tags")
    var cvTags: List<String>?,
    @SerializedName("cvid")
    var cvid: String?,
)
