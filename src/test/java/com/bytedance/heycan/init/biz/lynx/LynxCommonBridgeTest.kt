package com.bytedance.heycan.init.biz.lynx

import android.os.Looper
import com.bytedance.heycan.developer.config.DevConfig
import com.bytedance.heycan.init.biz.uploader.UploaderInitializer
import com.bytedance.heycan.lynx.bridge.route.LynxRouteBuilder
import com.bytedance.heycan.lynx.ui.HeycanLynxActivity
import com.bytedance.heycan.lynx.ui.HeycanLynxFragment
import com.lm.components.lynx.utils.JsonUtil
import com.zenlafen.react.bridge.Callback
import com.zenlafen.react.bridge.ReadableMap
import localserver.LocalServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.net.URL
import com.bytedance.heycan.lynx.bridge.LynxInitializer as LynxRuntime

@RunWith(RobolectricTestRunner::class)
class LynxCommonBridgeTest {

    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun thePageUploadsAFileAndHearsItsStates() {
        val server = LocalServer.start()
        DevConfig.customServer = server.baseUrl()
        // the template host and the uploader as the app's start sets them up, then the runtime
        LynxInitializer.init(app)
        UploaderInitializer.init(app)
        LynxRuntime.readySignal.value = false
        LynxRuntime.initLynx()
        val intent = LynxRouteBuilder.create(app)
            .setSchemaUrl("heycan://lynxview?channel=image_lynx_heycan_featured_material&bundle=pages/feed/template.js")
            .setQueryMap(mapOf()).toIntent()
        val activity = Robolectric.buildActivity(HeycanLynxActivity::class.java, intent).setup().get()
        idle()
        val container = (activity.supportFragmentManager.fragments.single() as HeycanLynxFragment).lynxView!!
        val page = container.realLynxView!!
        val file = File(app.cacheDir, "cover.jpg").apply { writeBytes(ByteArray(2048) { it.toByte() }) }

        var reply: JSONObject? = null
        val params = JsonUtil.toJavaOnlyMap(JSONObject().put("containerID", container.containerID).put("data",
            JSONObject().put("files", JSONArray().put(JSONObject().put("path", file.path).put("isImage", true)))))
        page.callModule("bridge", "call", "app.uploading", params, Callback { reply = JsonUtil.toJson(it[0] as ReadableMap) })
        fun states() = page.globalEvents.filter { it.name == "notification" }
            .map { JsonUtil.toJson(it.params[0] as ReadableMap).getJSONObject("data") }
            .filter { it.getString("eventName") == "uploadStateChanged" }
            .map { it.getJSONObject("data") }
        val deadline = System.currentTimeMillis() + 10_000
        while (states().none { it.getString("state") == "success" } && System.currentTimeMillis() < deadline) {
            idle()
            Thread.sleep(20)
        }

        val id = reply!!.getJSONObject("data").getJSONArray("ids").getInt(0)
        assertEquals("start", states().first().getString("state"))
        val success = states().single { it.getString("state") == "success" }.getJSONObject("data")
        assertEquals(id, success.getInt("id"))
        assertArrayEquals(file.readBytes(), URL(server.baseUrl() + "/bduploader/object?key=" + success.getString("tosKey")).readBytes())
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
