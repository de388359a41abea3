/*
 * Calls the built-in LynxCommonBridge methods the way a page does: through LynxModuleBridge, with
 * a containerID and a data object. Native items round-trip through jsonStore, and settings come
 * from dataProvider. fetch forwards its params to invokeMethod, and toast, clipboard and open land
 * in the deps' events. download reports its states as notification global events on the LynxView.
 * Replies arrive as a ReadableMap in the callback and are turned into JSON, and a call with no
 * reply gives an empty object.
 */
package com.lm.components.lynx.bridge

import com.bytedance.ies.bullet.service.base.c.c_2
import com.lm.components.lynx.LynxRuntimeInitializer
import com.lm.components.lynx.TestLynxDependencies
import com.lm.components.lynx.bridge.value.TypedValue
import com.lm.components.lynx.utils.JsonUtil
import com.lm.components.lynx.view.LynxContainerView
import com.zenlafen.react.bridge.JavaOnlyMap
import com.zenlafen.react.bridge.ReadableMap
import com.zenlafen.tasm.LynxView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LynxCommonBridgeTest {

    @Test
    fun builtInMethodsReachTheHost() {
        val app = RuntimeEnvironment.getApplication()
        val deps = TestLynxDependencies(app)
        LynxRuntimeInitializer.init(deps)
        val page = LynxView(app)
        val view = LynxContainerView(app, c_2(page, null))
        // Must match the containerID each call sends, "page-2", or the handler would not be found.
        view.containerID = "page-2"
        view.addBridgeHandler(TypedValue.wrap(LynxCommonBridge(view)))

        fun call(func: String, data: JSONObject, top: JSONObject = JSONObject()): JSONObject {
            // put changes top itself and returns it, so the containerID and the data are added to
            // the caller's object.
            val params = JsonUtil.toJavaOnlyMap(top.put("containerID", "page-2").put("data", data))
            var reply: ReadableMap? = null
            // The reply is read from the first callback argument; if the callback never runs,
            // reply stays null.
            LynxModuleBridge(app).call(func, params) { reply = it[0] as ReadableMap }
            return reply?.let { JsonUtil.toJson(it) } ?: JSONObject()
        }

        // Code 1 is the success reply, as in LynxModuleBridgeTest.
        assertEquals(1, call("app.setNativeItem", JSONObject().put("key", "k").put("value", "v")).getInt("code"))
        assertEquals("v", call("app.getNativeItem", JSONObject().put("key", "k")).getString("data"))
        // size 3 comes from the fake's settings for feed.
        assertEquals(3, call("app.getSettings", JSONObject().put("key", "feed")).getJSONObject("data").getInt("size"))
        // A key whose settings are empty replies with code 0.
        assertEquals(0, call("app.getSettings", JSONObject().put("key", "none")).getInt("code"))

        val fetched = call("app.fetch", JSONObject().put("url", "http://127.0.0.1/feed").put("method", "GET")
            .put("params", JSONObject().put("page", "2")))
        assertEquals(200, fetched.getJSONObject("data").getInt("status"))
        // The params object ends up as the query map of the forwarded FetchRequest.
        assertEquals("2", deps.fetched.single().queryMap["page"])

        call("view.toast", JSONObject().put("text", "saved"))
        call("app.copyToClipboard", JSONObject().put("content", "link"))
        call("view.open", JSONObject().put("url", "heycan://main"))
        assertTrue(deps.events.containsAll(listOf("toast" to "saved", "clipboard" to "link", "open" to "heycan://main")))

        // a download answers through notifications to the page, which tell its states
        call("app.download", JSONObject().put("id", "d1").put("url", "http://127.0.0.1/a.png")
            .put("name", "a.png").put("mimeType", "image/png"))
        // The state sits two levels deep, under data.data.type of each notification's first
        // parameter.
        val states = page.globalEvents.filter { it.name == "notification" }.map {
            JsonUtil.toJson(it.params[0] as ReadableMap).getJSONObject("data").getJSONObject("data").getString("type")
        }
        assertEquals(listOf("start", "success"), states)
        // A download call with only an id replies with code -1.
        assertEquals(-1, call("app.download", JSONObject().put("id", "d2")).getInt("code"))
    }
}
