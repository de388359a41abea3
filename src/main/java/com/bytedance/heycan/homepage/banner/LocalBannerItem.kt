/*
 * Banner backed by a bundled drawable resource instead of a downloaded picture.
 */
package com.bytedance.heycan.homepage.banner

data class LocalBannerItem(
    val drawableResId: Int
) : BannerItem
