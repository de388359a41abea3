/*
 * Robolectric tests of two login screens. The first is the area-code picker, followed from the tap
 * on the host page through the picked row to the code shown and stored. The second is the web
 * OAuth page, which watches its WebView for the redirect url and returns either the code or a
 * state error. setUp configures the login host with a fixed area-code list, and tearDown clears it
 * so later tests find no leftover list.
 */
package com.bytedance.account.sdk.login

import android.app.Activity
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import com.bytedance.account.sdk.login.config.AccountInfo
import com.bytedance.account.sdk.login.config.WebAuthConfig
import com.bytedance.account.sdk.login.model.AuthRequest
import com.bytedance.account.sdk.login.thirdparty.LoginSpStore
import com.bytedance.account.sdk.login.ui.SelectAreaCodeActivity
import com.bytedance.account.sdk.login.ui.XAccountHostActivity
import com.bytedance.account.sdk.login.ui.webauth.WebAuthActivity
import com.bytedance.account.sdk.login.ui.widget.PinnedHeaderListView
import com.bytedance.heycan.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AreaCodeAndWebAuthTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        LoginTestHost.configure(app, LoginTestHost.loginOrder())
        // There are two sections: Common holds one code, and All holds two whose pinyin start with
        // x and a.
        LoginManager.getInstance().areaCodeJson = """{"Common":[{"CNName":"China","Num":"86","ID":"CN","Pinyin":"zhongguo"}],
            "All":[{"CNName":"Hong Kong","Num":"852","ID":"HK","Pinyin":"xianggang"},
                   {"CNName":"Australia","Num":"61","ID":"AU","Pinyin":"aodaliya"}]}"""
    }

    @After
    fun tearDown() {
        LoginManager.getInstance().areaCodeJson = null
    }

    @Test
    fun thePickedAreaCodeReachesTheSmsPageAndIsKept() {
        LoginManager.getInstance().startLogin(AuthRequest.Builder().setSource("test").build())
        // startLogin only starts an activity, so the test builds the host from that started intent
        // to drive it.
        val host = Robolectric.buildActivity(XAccountHostActivity::class.java, shadowOf(app).nextStartedActivity)
            .setup().get()
        host.findViewById<View>(R.id.area_code_container)!!.performClick()
        // The picker is opened for a result, so the chosen code comes back through receiveResult
        // below.
        val pick = shadowOf(host).nextStartedActivityForResult
        assertEquals(SelectAreaCodeActivity::class.java.name, pick.intent.component!!.className)

        val picker = Robolectric.buildActivity(SelectAreaCodeActivity::class.java, pick.intent).setup().get()
        val list = picker.findViewById<PinnedHeaderListView>(R.id.list_view)!!
        // rows: the common section, China, the "A" section, Australia, the "X" section, Hong Kong
        val rows = (0 until list.adapter.count).map { list.adapter.getView(it, null, list) }
        // Only header rows carry tv_letter. The common section's header has empty text, then come
        // a and x, so Australia is listed before Hong Kong.
        assertEquals(listOf("", "a", "x"), rows.mapNotNull { it.findViewById<TextView>(R.id.tv_letter)?.text?.toString() })
        val row = rows.first { it.findViewById<TextView>(R.id.tv_area_name)?.text == "Hong Kong" }
        row.performClick()
        assertTrue(picker.isFinishing)
        val result = shadowOf(picker).resultIntent
        assertEquals("+852", result.getStringExtra("area_code"))

        // Hands the picker's result back to the host. The checks below show that the host updates
        // both the shown code and the stored one.
        shadowOf(host).receiveResult(pick.intent, Activity.RESULT_OK, result)
        assertEquals("+852", host.findViewById<TextView>(R.id.area_code_tv)!!.text.toString())
        assertEquals("+852", LoginSpStore.getInstance().getString("cache_key_mobile_area_code", ""))

        // a list of codes without pinyin has no sections: its first row is a code, not a header
        picker.adapter.setAreaCodes(listOf(AccountInfo().apply { name = "Nowhere"; dialCode = "0"; type = 2 }))
        assertEquals(1, picker.adapter.getItemViewType(0))
    }

    /**
     * Starts the web auth page the way a caller does, with request code 101 and the given state,
     * then builds the started page so its WebView has loaded the authorize url.
     */
    private fun openWebAuth(state: String?): WebAuthActivity {
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        WebAuthActivity.start(caller, 101, WebAuthConfig("github", "GitHub",
            "http://127.0.0.1:9/authorize", "http://127.0.0.1:9/oauth/back", state))
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals(101, started.requestCode)
        return Robolectric.buildActivity(WebAuthActivity::class.java, started.intent).setup().get()
    }

    @Test
    fun webOAuthReturnsTheCodeOfItsRedirect() {
        val page = openWebAuth("s1")
        val web = page.findViewById<WebView>(R.id.web_view)!!
        assertEquals("http://127.0.0.1:9/authorize", shadowOf(web).lastLoadedUrl)

        // another page of the provider loads as usual; the redirect ends the page
        assertEquals(false, shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://127.0.0.1:9/login"))
        assertEquals(false, shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://127.0.0.1:9/oauth/backup"))
        // Returns true, so the WebView does not load the redirect. The page then finishes with the
        // code from the query and the platform name from the config.
        assertTrue(shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://127.0.0.1:9/oauth/back?code=c-42&state=s1"))
        assertTrue(page.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(page).resultCode)
        assertEquals("c-42", shadowOf(page).resultIntent.getStringExtra("code"))
        assertEquals("github", shadowOf(page).resultIntent.getStringExtra("platform"))
    }

    @Test
    fun aRedirectWithAnotherStateIsRefused() {
        val page = openWebAuth("s1")
        val web = page.findViewById<WebView>(R.id.web_view)!!
        // A state other than the one given at start, s1, is answered with a csrf error and no
        // code.
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "http://127.0.0.1:9/oauth/back?code=c-42&state=forged")
        assertEquals(null, shadowOf(page).resultIntent.getStringExtra("code"))
        assertEquals("csrf error", shadowOf(page).resultIntent.getStringExtra("error"))
    }
}
