/*
 * Robolectric tests for the home banner. bannerWith configures HomepageConfig with a banner-config
 * lambda that returns the given JSON and records the key it is asked for, then builds a
 * BannerView. The view must ask for "home_banner" exactly once while it is being built. An empty
 * config falls back to the three bundled drawables with the indicator shown. A "top_banner_list"
 * of seven entries is cut to the first five, and a single entry hides the indicator.
 */
package com.bytedance.heycan.homepage.banner.view

import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.heycan.R
import com.bytedance.heycan.homepage.api.HomepageConfig
import com.bytedance.heycan.homepage.banner.LocalBannerItem
import com.bytedance.heycan.homepage.banner.RemoteBannerItem
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BannerViewTest {

    private fun bannerWith(config: JSONObject): BannerView {
        val keys = mutableListOf<String>()
        HomepageConfig.createBuilder(RuntimeEnvironment.getApplication())
            .withBannerConfig { _, key -> keys.add(key); config }
            .build()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val banner = BannerView(activity, null)
        // Checked straight after construction, so the view reads its config while being built
        // rather than later.
        assertEquals(listOf("home_banner"), keys)
        return banner
    }

    @Test
    fun withoutSettingsTheBundledImagesShowWithTheIndicator() {
        val banner = bannerWith(JSONObject())
        assertEquals(
            listOf(R.drawable.image_banner_sticker, R.drawable.image_banner_video, R.drawable.image_banner_audio),
            banner.banners.map { (it as LocalBannerItem).drawableResId }
        )
        assertEquals(View.VISIBLE, banner.indicator.visibility)
    }

    @Test
    fun settingsBannersShowAtMostFiveAndOneStandsStill() {
        // Seven entries with ids 1 to 7, so a cap of five keeps ids 1 to 5 in list order.
        val list = (1..7).map { JSONObject().put("banner_id", it).put("picture_url", "https://cdn.example/$it.png") }
        val banner = bannerWith(JSONObject().put("top_banner_list", org.json.JSONArray(list)))
        assertEquals(listOf(1L, 2L, 3L, 4L, 5L), banner.banners.map { (it as RemoteBannerItem).bannerId })

        val single = bannerWith(JSONObject().put("top_banner_list", org.json.JSONArray(listOf(list[0]))))
        // One remote entry gives a size of one, and with nothing to page through the indicator is
        // hidden.
        assertEquals(1, single.bannerSize)
        assertEquals(View.GONE, single.indicator.visibility)
    }
}
