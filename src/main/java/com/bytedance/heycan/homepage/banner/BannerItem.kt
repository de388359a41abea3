/*
 * Marker type shared by the local and remote banners that BannerView shows.
 */
package com.bytedance.heycan.homepage.banner

interface BannerItem
