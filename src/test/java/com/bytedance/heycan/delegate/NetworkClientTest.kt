package com.bytedance.heycan.delegate

import androidx.lifecycle.MutableLiveData
import com.bytedance.heycan.developer.config.DevConfig
import com.bytedance.heycan.developer.config.DeveloperEnvironment
import localserver.LocalServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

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
        DevConfig.customServer = server.baseUrl()

        val settings = JSONObject().put("settings", JSONObject().put("home_banner", "on"))
        assertEquals(200, NetworkClient.postJson("service/settings/publish", settings, false, null)!!.a())
        val fetched = JSONObject(NetworkClient.getRequest("/service/settings/v3/", false, null)!!.body()!!)
        assertEquals("on", fetched.getJSONObject("data").getJSONObject("settings").getString("home_banner"))
    }
}
