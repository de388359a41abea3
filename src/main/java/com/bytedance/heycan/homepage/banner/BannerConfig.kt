/*
 * Gson model of the banner config: a nullable list of remote banners.
 */
package com.bytedance.heycan.homepage.banner

import com.google.gson.annotations.SerializedName

data class BannerConfig(
    @SerializedName("top_banner_list")
    val banners: List<RemoteBannerItem>? = null
)
