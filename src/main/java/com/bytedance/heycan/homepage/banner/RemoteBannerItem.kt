/*
 * Gson model of one server-supplied banner, compared by its four fields.
 */
package com.bytedance.heycan.homepage.banner

import com.google.gson.annotations.SerializedName

data class RemoteBannerItem(
    @SerializedName("banner_id")
    val bannerId: Long? = null,
    @SerializedName("deeplink")
    val deeplink: String? = null,
    @SerializedName("picture_url")
    val pictureUrl: String? = null,
    @SerializedName("title")
    val title: String? = null
) : BannerItem {

    /**
     * Null fields contribute 0, because Kotlin's hashCode on a null receiver returns 0.
     */
    override fun hashCode(): Int {
        return bannerId.hashCode() xor deeplink.hashCode() xor pictureUrl.hashCode() xor title.hashCode()
    }

    /**
     * Two RemoteBannerItems are equal when all four fields match; any other type falls back to
     * identity equality.
     */
    override fun equals(other: Any?): Boolean {
        if (other is RemoteBannerItem) {
            return bannerId == other.bannerId && deeplink == other.deeplink &&
                    pictureUrl == other.pictureUrl && title == other.title
        }
        return super.equals(other)
    }
}
