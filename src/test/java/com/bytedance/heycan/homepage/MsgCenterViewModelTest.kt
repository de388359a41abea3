/*
 * Configures HomepageConfig with a stub network and a stub notification hook, then checks how
 * MsgCenterViewModel handles the unread-count request. The stub records each requested path and
 * returns the current answer, and the notify hook records each key and payload. fetch() starts a
 * request, waits until the stub has seen it, then drains the main looper for a while so the result
 * can land. A ret of "0" with a count should set hasUnread, cache the count and notify the pages
 * once. A refused or empty response should leave the cache, hasUnread and the notify hook
 * untouched.
 */
package com.bytedance.heycan.homepage

import androidx.appcompat.app.AppCompatActivity
import com.bytedance.heycan.homepage.api.HomepageConfig
import com.bytedance.heycan.homepage.api.HttpClient
import com.bytedance.heycan.homepage.api.HttpResponse
import com.bytedance.heycan.homepage.api.Logger2
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MsgCenterViewModelTest {
    /**
     * Read by the stub when a request arrives, so setting it just before fetch() picks what that
     * fetch receives.
     */
    private var answer: HttpResponse = HttpResponse.EMPTY
    private val requested = mutableListOf<String>()
    private val notified = mutableListOf<Pair<String, JSONObject>>()

    @Before
    fun setUp() {
        HomepageConfig.createBuilder(RuntimeEnvironment.getApplication())
            .withLogger(object : Logger2 {
                override fun info(tag: String, message: String) {}
                override fun error(tag: String, message: String, throwable: Throwable?) {}
            })
            .withNetwork(object : HttpClient {
                override fun request(path: String, body: JSONObject, isWebSocket: Boolean, headers: Map<String, String>): HttpResponse {
                    requested.add(path)
                    return answer
                }
            })
            .withNotifyUnreadCountUpdate { key, value -> notified.add(key to value) }
            .build()
        // Resets the shared cached count before each test, since the refusal test relies on
        // knowing its starting value.
        HomepageConfig.HomepagePreferences.unreadCountCache = 0
    }

    private fun fetch(viewModel: MsgCenterViewModel) {
        // Each fetch gets a fresh activity to pass to fetchUnreadCount.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val before = requested.size
        viewModel.fetchUnreadCount(activity)
        // the request runs on an IO thread and its result comes back to the main looper
        val end = System.currentTimeMillis() + 15_000
        // Waits up to 15 seconds for the stub to record a new path, which shows the IO-thread
        // request has been made.
        while (System.currentTimeMillis() < end && requested.size == before) {
            Thread.sleep(10)
        }
        // Twenty rounds of a 10 ms sleep plus a drain give the result roughly 200 ms to be posted
        // and run on the main looper; nothing here checks that it actually arrived.
        repeat(20) {
            Thread.sleep(10)
            ShadowLooper.idleMainLooper()
        }
    }

    @Test
    fun theUnreadCountLightsTheBadgeAndReachesThePages() {
        // ret is a string "0" and the count of 3 sits under data.
        answer = HttpResponse("{\"ret\":\"0\",\"errmsg\":\"\",\"data\":{\"count\":3}}", 0)
        val viewModel = MsgCenterViewModel()
        fetch(viewModel)

        assertEquals(listOf(MsgCenterViewModel.UNREAD_COUNT_PATH), requested)
        assertEquals(true, viewModel.hasUnread.value)
        assertEquals(3, HomepageConfig.HomepagePreferences.unreadCountCache)
        assertEquals(1, notified.size)
        assertEquals(3, notified[0].second.getInt("count"))
    }

    @Test
    fun aFailedOrRefusedRequestKeepsTheCachedCount() {
        HomepageConfig.HomepagePreferences.unreadCountCache = 2
        // A non-zero ret such as "1001" is treated as a refusal, even though the request itself
        // succeeded.
        answer = HttpResponse("{\"ret\":\"1001\",\"errmsg\":\"not logged in\"}", 0)
        val viewModel = MsgCenterViewModel()
        fetch(viewModel)
        answer = HttpResponse.EMPTY
        fetch(viewModel)

        assertEquals(2, requested.size)
        assertEquals(2, HomepageConfig.HomepagePreferences.unreadCountCache)
        // null means hasUnread was never set by either response, not even to false.
        assertEquals(null, viewModel.hasUnread.value)
        assertTrue(notified.isEmpty())
    }
}
