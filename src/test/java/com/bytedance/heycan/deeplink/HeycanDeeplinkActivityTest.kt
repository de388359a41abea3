/*
 * Opens links through HeycanDeeplinkActivity the way the system would, and checks which screens it
 * starts depending on consent and login. open first asserts that the manifest resolves the VIEW
 * intent to this activity, then builds it and drains every activity it started, in order. Consent
 * and login state are static, so each test sets them before opening a link and tearDown resets
 * both.
 */
package com.bytedance.heycan.deeplink

import android.content.Intent
import android.net.Uri
import com.bytedance.heycan.delegate.AppInfo
import com.bytedance.heycan.homepage.MainActivity
import com.bytedance.heycan.homepage.api.HomepageConfig
import com.bytedance.heycan.init.sdk.deeplink.DeepLinkInit
import com.bytedance.heycan.lynx.ui.HeycanLynxActivity
import com.bytedance.heycan.webview.WebActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HeycanDeeplinkActivityTest {

    @After
    fun tearDown() {
        // consent and the core's "ready" state outlive the test's Application; later tests start as
        // a first launch, whose start runs no deferred init
        HomepageConfig.HomepagePreferences.hasUserAgreed = false
        // Login is reset along with consent, because both are static.
        AppInfo.loginStateLiveData.value = false
    }

    /** Opens the link the way the system does (the manifest's filters pick the activity). */
    private fun open(link: String): Pair<HeycanDeeplinkActivity, List<Intent>> {
        val app = RuntimeEnvironment.getApplication()
        // setPackage limits resolution to this app's own activities.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.packageName)
        assertEquals(HeycanDeeplinkActivity::class.java.name, app.packageManager.resolveActivity(intent, 0)!!.activityInfo.name)
        val activity = Robolectric.buildActivity(HeycanDeeplinkActivity::class.java, intent).setup().get()
        // generateSequence stops at the first null, so this collects all started intents in start
        // order.
        val started = generateSequence { shadowOf(activity).nextStartedActivity }.toList()
        return activity to started
    }

    @Test
    fun aLinkAfterConsentAndLoginOpensItsScreen() {
        HomepageConfig.HomepagePreferences.hasUserAgreed = true
        AppInfo.loginStateLiveData.value = true

        val (activity, started) = open("heycan://main/web?web_url=https%3A%2F%2Fhelp.example%2Ffaq")
        // The web screen is the last one started; earlier starts are not checked.
        val web = started.last()
        assertEquals(WebActivity::class.java.name, web.component!!.className)
        assertEquals("https://help.example/faq", web.getStringExtra("web_url"))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun anAppLinkAfterConsentOpensTheScreenOfItsPathUnderTheAppsScheme() {
        HomepageConfig.HomepagePreferences.hasUserAgreed = true
        AppInfo.loginStateLiveData.value = true
        // the deferred init's deep-link set-up
        DeepLinkInit.init(RuntimeEnvironment.getApplication(), true)

        // The web screen is found by class among the starts, and single also fails unless it was
        // started exactly once.
        val (_, started) = open("https://links.example/main/web?web_url=https%3A%2F%2Fhelp.example%2Ffaq")
        val web = started.single { it.component?.className == WebActivity::class.java.name }
        assertEquals("https://help.example/faq", web.getStringExtra("web_url"))
    }

    @Test
    fun anAppLinkToAHomeTabOrATemplatePageOpensItThoughTheSdkRoutesWithTheApplication() {
        HomepageConfig.HomepagePreferences.hasUserAgreed = true
        AppInfo.loginStateLiveData.value = true
        DeepLinkInit.init(RuntimeEnvironment.getApplication(), true)

        // The feed page is carried into MainActivity as the material tab.
        val home = open("https://links.example/main/tabbar?page=feed").second.single { it.hasExtra("selected_tab") }
        assertEquals(MainActivity::class.java.name, home.component!!.className)
        assertEquals("material", home.getStringExtra("selected_tab"))
        val page = open("https://links.example/main/lynx?channel=c1&bundle=b1").second
            .single { it.component?.className == HeycanLynxActivity::class.java.name }
        // The link's query ends up in a query bundle nested inside the args bundle.
        assertEquals("c1", page.getBundleExtra("args")!!.getBundle("query")!!.getString("channel"))
    }

    @Test
    fun aLinkBeforeConsentOpensHomeWithTheLink() {
        HomepageConfig.HomepagePreferences.hasUserAgreed = false

        val (activity, started) = open("https://links.example/main/web")
        // Before consent, only the main screen starts, and it carries the original link unchanged
        // as its data.
        assertEquals(listOf(MainActivity::class.java.name), started.map { it.component!!.className })
        assertEquals("https://links.example/main/web", started.single().dataString)
        assertTrue(activity.isFinishing)
    }
}
