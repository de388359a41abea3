/*
 * Builds a Lynx container through LynxViewBuilder with query items, visibility events and one
 * annotated bridge handler, then checks each path the container wires up. These are the global
 * props given to the page, template loading with its parsed channel and bundle, reload, the error
 * path for a URL without channel and bundle, a bridge call from the page into FeedHandler, show
 * and hide events, and destroy. Every check goes through the one realLynxView the builder created.
 */
package com.lm.components.lynx.view

import com.lm.components.lynx.LynxRuntimeInitializer
import com.lm.components.lynx.TestLynxDependencies
import com.lm.components.lynx.bridge.annotation.LynxBridgeMethod
import com.lm.components.lynx.bridge.annotation.LynxData
import com.lm.components.lynx.utils.JsonUtil
import com.zenlafen.react.bridge.Callback
import com.zenlafen.react.bridge.ReadableMap
import com.zenlafen.tasm.LynxView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LynxViewBuilderTest {

    /**
     * Bridge handler found through its annotation: feed.like takes the id field of the call's data
     * and answers with a JSON object that holds it under liked, so id v1 comes back as liked v1.
     */
    class FeedHandler {
        @LynxBridgeMethod("feed.like")
        fun like(@LynxData("id") id: String): JSONObject = JSONObject().put("liked", id)
    }

    @Test
    fun buildsAContainerThatLoadsTheTemplateAndPassesEventsBothWays() {
        val app = RuntimeEnvironment.getApplication()
        LynxRuntimeInitializer.init(TestLynxDependencies(app))
        val container = LynxViewBuilder(app)
            .setQueryItemsParams(JSONObject().put("tab", "hot"))
            .setBindVisibilityChanged(true)
            .setBridgeHandlers(listOf(FeedHandler()))
            .build()
        val page = container.realLynxView!!

        // the page gets the host's global props, its query items and its container id
        assertEquals("dark", page.globalProps["theme"])
        assertEquals(mapOf("tab" to "hot"), page.globalProps["queryItems"])
        assertEquals(container.containerID, page.globalProps["containerID"])

        var loaded: LynxEventListener.LynxTemplateData? = null
        // The listener gets channel and bundle parsed from the URL query, for example channel feed
        // and bundle pages/feed/template.js, while the page keeps the full URL as its templateUrl.
        container.loadTemplate("heycan://lynxview?channel=feed&bundle=pages/feed/template.js", { loaded = it }, null)
        assertEquals("feed", loaded!!.channel)
        assertEquals("pages/feed/template.js", loaded!!.bundle)
        assertEquals("heycan://lynxview?channel=feed&bundle=pages/feed/template.js", page.templateUrl)
        loaded = null
        // reload calls the same listener again with the same channel; loaded is cleared first so
        // that this assertion proves a second call happened.
        container.reload()
        assertEquals("feed", loaded!!.channel)
        // a "dynamic" value that is no number stays in the url as it is
        container.loadTemplate("heycan://lynxview?channel=feed&bundle=b.js&dynamic=new", { loaded = it }, null)
        assertEquals("heycan://lynxview?channel=feed&bundle=b.js&dynamic=new", page.templateUrl)
        var error: Int? = null
        // An https URL with no channel or bundle goes to the error callback with code -1 instead
        // of the success listener.
        container.loadTemplate("https://127.0.0.1/page", null) { code, _ -> error = code }
        assertEquals(-1, error)

        // the page calls the app's handler through the bridge module
        var reply: ReadableMap? = null
        val params = JsonUtil.toJavaOnlyMap(JSONObject().put("containerID", container.containerID)
            .put("data", JSONObject().put("id", "v1")))
        // Acts as the page calling the bridge module's call method. The containerID in params
        // picks this container's handlers, and the reply wraps the handler's result under data.
        page.callModule("bridge", "call", "feed.like", params, Callback { reply = it[0] as ReadableMap })
        assertEquals("v1", JsonUtil.toJson(reply!!).getJSONObject("data").getString("liked"))

        // and hears when it is shown or hidden
        container.onHide()
        assertFalse(page.isForeground)
        // The visibility event is nested twice: the global event's data holds the payload, and the
        // payload's own data holds the type.
        val visibility = JsonUtil.toJson(page.globalEvents.last().params[0] as ReadableMap)
        assertEquals("disappear", visibility.getJSONObject("data").getJSONObject("data").getString("type"))
        container.onShow()
        assertTrue(page.isForeground)

        container.onDestroy()
        // Destroying the container also destroys the page it wraps.
        assertTrue(page.isDestroyed)
    }
}
