/*
 * Runs the shared network client against the local server. It first publishes settings data to the
 * server, then checks that a GET returns that data and carries the device query params and common
 * headers. It also checks that a JSON POST and a raw byte POST reach the server intact, and that a
 * failing request returns null and reports its status. Each request is read back from
 * server.received.
 */
package com.lm.components.network

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class SyncNetworkClientTest {

    @Test
    fun getAndPostsCarryTheCommonHeadersSignAndParams() {
        NetworkFixture.start()
        val server = NetworkFixture.server
        (URL(server.baseUrl() + "/service/settings/publish").openConnection() as HttpURLConnection).run {
            requestMethod = "POST"; doOutput = true
            outputStream.use { it.write("""{"settings":{"feature":"on"}}""".toByteArray()) }
            assertEquals(200, responseCode)
        }
        assertTrue(NetworkFixture.events.contains("wsp_core_init_step:{step=sdk_ttnet_init}"))
        val client = NetworkManager.getNetworkClient()

        val got = client.executeGet(server.baseUrl() + "/service/settings/v3/?caller=test")!!
        assertEquals(200, got.a())
        assertEquals("on", JSONObject(got.body()).getJSONObject("data").getJSONObject("settings").getString("feature"))
        val get = server.received.last()
        assertEquals("test", get.query["caller"])
        // device_id and the header values come from the Device and CommonParams set up in
        // NetworkFixture.
        assertEquals("did-1", get.query["device_id"])
        assertEquals("cid-1", get.header("HDR-TDID"))
        assertEquals("did-1", get.header("HDR-TIID"))
        assertEquals("local", get.header("ch"))
        assertEquals("b1", get.header("biz"))
        // Only the sign's length is checked: 32 characters.
        assertEquals(32, get.header("HDR-Sign")!!.length)
        assertTrue(NetworkFixture.events.contains("request:200"))

        val json = client.executePost(server.baseUrl() + "/service/2/app_log/", JSONObject().put("event", "launch"),
            false, mapOf("X-Batch" to "7"), null)!!
        assertEquals("ss_app_log", JSONObject(json.body()).getString("magic_tag"))
        val post = server.received.last()
        assertEquals("launch", JSONObject(post.bodyText()).getString("event"))
        assertEquals("7", post.header("X-Batch"))
        // Unlike the GET, the POST URL gets no device_id query param.
        assertEquals(null, post.query["device_id"])

        client.executePostBody(server.baseUrl() + "/service/2/app_log/", byteArrayOf(1, 2, 3))
        assertEquals(listOf<Byte>(1, 2, 3), server.received.last().body.toList())
    }

    @Test
    fun aFailedRequestGivesNullAndReportsItsStatus() {
        NetworkFixture.start()
        val missing = NetworkManager.getNetworkClient().executeGet(NetworkFixture.server.baseUrl() + "/no/such/path")
        assertEquals(null, missing)
        // NetworkFixture records Monitor.reportEvent as error followed by the status.
        assertTrue(NetworkFixture.events.contains("error:404"))
    }
}
