/*
 * Runs the home activity against a local server and a signed-in passport account to check the
 * unread badge end to end. The test signs in by SMS, starts the template runtime and opens the
 * profile tab. It makes the page's container register for the unread-count event, then reads
 * counts from the page's lv.notification global events. With no messages the pages get 0 and the
 * badge stays hidden. After two messages are posted for the user, a refresh delivers 2 and shows
 * the badge. settle() alternates short sleeps with looper drains, since answers come back from
 * background network work.
 */
package com.bytedance.heycan.homepage

import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import com.bytedance.heycan.R
import com.bytedance.heycan.developer.config.DevConfig
import com.bytedance.heycan.homepage.api.HomepageConfig
import com.bytedance.heycan.lynx.bridge.LynxInitializer
import com.bytedance.sdk.account.impl.PassportServer
import com.lm.components.lynx.msgcenter.LynxMsgCenter
import com.lm.components.lynx.utils.JsonUtil
import com.lm.components.lynx.view.LynxContainerView
import com.zenlafen.react.bridge.ReadableMap
import localserver.LocalServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class HomeUnreadBadgeTest {

    @After
    fun tearDown() {
        HomepageConfig.HomepagePreferences.hasUserAgreed = false
        // The passport server holds accounts and codes across tests, so it is reset here as well
        // as before sign-in.
        PassportServer.get().reset()
    }

    private fun post(url: String, body: JSONObject) {
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.outputStream.use { it.write(body.toString().toByteArray()) }
        // Reading the response body makes the request happen and waits for it to finish;
        // HttpURLConnection throws here on an error status.
        connection.inputStream.use { it.readBytes() }
    }

    /** Lets the home's request go to the server and its answer come back to the main looper. */
    private fun settle(done: () -> Boolean) {
        // Gives up after 15 seconds without failing; a condition that was never met then shows up
        // in the assertions that follow.
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end && !done()) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper()
        }
    }

    private fun views(view: View): List<View> =
        listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())

    @Test
    fun messagesHeldForTheSignedInUserLightTheBadgeAndReachThePages() {
        val server = LocalServer.start()
        // Points the app's requests at the local server.
        DevConfig.customServer = server.baseUrl()
        HomepageConfig.HomepagePreferences.hasUserAgreed = true
        // Starts the cached count at 0 so the badge's first state does not come from an earlier
        // test.
        HomepageConfig.HomepagePreferences.unreadCountCache = 0
        val passport = PassportServer.get()
        passport.reset()
        passport.sendCode("13900139000", 24)
        // The code sent to the number is read back from the passport server and used to sign in,
        // and the resulting user id is what the messages are addressed to.
        val user = passport.smsLogin("13900139000", passport.lastCode("13900139000")).account.userId

        // the template runtime the core starts after consent
        LynxInitializer.initLynx()
        ShadowLooper.idleMainLooper()

        val home = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val badge = home.findViewById<View>(R.id.unread_badge)!!
        // the profile page opens, and listens for the count as its script does when it loads
        home.findViewById<RadioButton>(R.id.tab_my)!!.performClick()
        ShadowLooper.idleMainLooper()
        // single() requires exactly one template container to be on screen after the tab opens.
        val page = views(home.window.decorView).filterIsInstance<LynxContainerView>().single()
        // Mimics the page script registering for the unread-count event, so later counts are
        // forwarded to this container.
        LynxMsgCenter.handleJsEvent(page.containerID, JSONObject().put("eventName", "lynx.register")
            .put("data", JSONObject().put("events", JSONArray().put(MsgCenterViewModel.UNREAD_COUNT_EVENT)))) {}
        // Each matching event carries a map whose data.count is the number sent to the page.
        fun counts() = page.realLynxView!!.globalEvents.filter { it.name == "lv.notification" }
            .map { JsonUtil.toJson(it.params[0] as ReadableMap).getJSONObject("data").getInt("count") }

        // (the fetches home started on opening may answer too)
        home.updateUnreadCount()
        settle { counts().isNotEmpty() }
        // Comparing as a set allows several answers, as long as every one is 0.
        assertEquals(setOf(0), counts().toSet())
        assertEquals(View.GONE, badge.visibility)

        // Two messages addressed to the signed-in user, so the expected count is 2.
        repeat(2) { post(server.baseUrl() + "/artist/v1/message/add", JSONObject().put("user_id", user).put("content", "hi $it")) }
        home.updateUnreadCount()
        settle { 2 in counts() }
        // Earlier zeros stay in the event list, so the latest delivered count is checked.
        assertEquals(2, counts().last())
        assertEquals(View.VISIBLE, badge.visibility)
    }
}
