/*
 * Exercises the settings flow against the local server. It publishes settings and vid_info to the
 * server, initializes SettingsManager with a URL provider pointing there, and then compares a
 * cached fetch with a server update. The updates list records every SettingsValues handed on, so
 * its first entry is the local one and its second the fresh one. It also checks how ab_version
 * values are merged, where vid info lands, and that each response brings a new ctx- token.
 */
package com.lm.components.settings

import com.lm.components.core.settings.SettingsNetwork
import com.lm.components.network.NetworkFixture
import com.lm.components.settings.callback.Logger2
import com.lm.components.settings.callback.Reporter
import com.lm.components.settings.callback.UrlProvider
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SettingsManagerTest {

    @Test
    fun fetchesMergesAndHandsOnTheSettings() {
        NetworkFixture.start()
        val server = NetworkFixture.server
        (URL(server.baseUrl() + "/service/settings/publish").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"; doOutput = true
            outputStream.use {
                // The published body has settings with feature on and ab_version a1, plus vid_info
                // with feature v9; both parts show up in the fresh values.
                it.write("""{"settings":{"feature":"on","ab_version":{"ab_version":"a1"}},"vid_info":{"feature":"v9"}}""".toByteArray())
            }
            assertEquals(200, responseCode)
        }
        val steps = mutableListOf<Map<String, String>>()
        SettingsManager.init(object : Logger2 {
            override fun logInfo(tag: String, msg: String) {}
            override fun isEnabled() = false
            override fun logError(tag: String, msg: String) {}
        }, SettingsNetwork(), SettingsConfig(RuntimeEnvironment.getApplication(), object : UrlProvider {
            override fun getRequestUrl() = server.baseUrl() + "/service/settings/v3/?caller_name=app"
        }, updateVersionCode = "1200"), object : Reporter {
            override fun report(event: String, params: Map<String, String>?) { steps += params!! }
        }, true, false)
        // init reports exactly one step, sdk_settings_init, before any fetch.
        assertEquals(listOf(mapOf("step" to "sdk_settings_init")), steps)

        val updates = mutableListOf<SettingsValues>()
        SettingsService.fetchSettings(object : SettingsCallback {
            override fun onSettingsUpdate(values: SettingsValues?) { updates += values!! }
        }, useLocalCache = true)
        assertEquals(1, updates.size)
        assertFalse(updates[0].fromServer)
        assertEquals("on", updates[0].appSettings.getString("feature"))

        // updateSettings(true) queries the server, and the callback registered by fetchSettings
        // receives the result as a second entry.
        SettingsManager.updateSettings(true)
        assertEquals(2, updates.size)
        val fresh = updates[1]
        assertTrue(fresh.fromServer)
        // The merged ab_version puts the vid_info feature first and the settings ab_version
        // second: v9 and a1 give v9,a1.
        assertEquals("v9,a1", fresh.appSettings.getJSONObject("ab_version").getString("ab_version"))
        assertEquals(JSONObject().put("feature", "on").toString(),
            fresh.appSettings.getJSONObject("ab_test_vid_info").getString("ab_test_value"))
        // Each response gives a token starting with ctx-, and the server's token differs from the
        // cached one.
        assertTrue(fresh.token.startsWith("ctx-") && fresh.token != updates[0].token)
        // the second request sends back the ctx_infos the first one got
        val requests = server.received.filter { it.path == "/service/settings/v3/" }
        assertEquals(updates[0].token, requests.last().query["ctx_infos"])
    }
}
