/*
 * Checks AppRouter.route from a plain AppCompatActivity. A link with a page path starts that
 * page's screen with its decoded query as extras, while a link with only the host starts the main
 * screen. Both calls must return true.
 */
package com.bytedance.heycan.deeplink

import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.heycan.homepage.MainActivity
import com.bytedance.heycan.webview.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppRouterTest {

    @Test
    fun aKnownRouteOpensItsScreenAndALinkWithoutARouteOpensHome() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

        // web_url is percent-encoded in the link and arrives decoded in the extra; hide_bar is
        // sent but not checked.
        assertTrue(AppRouter.route(activity, Uri.parse("heycan://main/web?web_url=https%3A%2F%2Fhelp.example%2Ffaq&hide_bar=1")))
        val web = shadowOf(activity).nextStartedActivity
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals("https://help.example/faq", web.getStringExtra("web_url"))

        assertTrue(AppRouter.route(activity, Uri.parse("heycan://main")))
        // The host alone, with no path, lands on MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
    }
}
