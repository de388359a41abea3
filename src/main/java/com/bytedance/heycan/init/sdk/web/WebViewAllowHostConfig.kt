/*
 * Gson target holding the host list used by WebViewAllowHostChecker.
 */
package com.bytedance.heycan.init.sdk.web

import com.google.gson.annotations.SerializedName

data class WebViewAllowHostConfig(
    @SerializedName("allowlist")
    val allowlist : List<String> = arrayListOf()
)
