/*
 * Checks two NetworkClient paths: relative paths resolved against the developer environment's
 * custom server, and the content type of a byte post. The first test needs DeveloperEnvironment
 * initialised before DevConfig.customServer is set and before any request is sent.
 */
package com.bytedance.heycan.delegate

import androidx.lifecycle.MutableLiveData
import com.bytedance.heycan.developer.config.DevConfig
import com.bytedance.heycan.developer.config.DeveloperEnvironment
import com.sun.net.httpserver.HttpServer
import localserver.LocalServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class NetworkClientTest {

    @Test
    fun relativePathsGoToTheDeveloperServer() {
        val server = LocalServer.start()
        DeveloperEnvironment.init(RuntimeEnvironment.getApplication(), object : DeveloperEnvironment.EnvProvider {
            override val deviceIdLiveData = MutableLiveData("")
            override val installIdLiveData = MutableLiveData("")
            override val userId = "0"
            override val gitCommitHead = ""
        })
        // From here on, relative paths, with or without a leading slash, are expected to resolve
        // against the local server.
        DevConfig.customServer = server.baseUrl()

        val settings = JSONObject().put("settings", JSONObject().put("home_banner", "on"))
        // The settings published here are what the fetch below must read back under data.settings.
        assertEquals(200, NetworkClient.postJson("service/settings/publish", settings, false, null)!!.a())
        val fetched = JSONObject(NetworkClient.getRequest("/service/settings/v3/", false, null)!!.body()!!)
        assertEquals("on", fetched.getJSONObject("data").getJSONObject("settings").getString("home_banner"))
    }

    @Test
    fun bytesPostedWithoutATypeGoOutAsBinary() {
        var type: String? = null
        // Port 0 lets the system pick a free port, which is read back from server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
            createContext("/") { exchange ->
                type = exchange.requestHeaders.getFirst("Content-Type")
                // A length of -1 sends the headers with no body.
                exchange.sendResponseHeaders(200, -1)
                exchange.close()
            }
            start()
        }
        NetworkClient.postBytes("http://127.0.0.1:${server.address.port}/pb", byteArrayOf(8, 1), false, null)
        // postBytes is expected to return only after the reply, so the handler has set type before
        // the server stops.
        server.stop(0)
        assertEquals("application/octet-stream", type)
    }
}
