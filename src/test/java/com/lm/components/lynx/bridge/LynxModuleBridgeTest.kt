/*
 * Pins down the reply codes of LynxModuleBridge.call using a PageHandler registered on container
 * page-1. A successful call replies 1 with data. The code is -2 when no matching method is found
 * on a live container with that id, and -3 when the params carry no containerID. A method that
 * throws, or an argument that can't be bound, gives -5 with the message. The sync method answers
 * on its first call and gives -4 on its second. Methods are picked by their LynxBridgeMethod name,
 * and their parameters are filled from data by LynxData key.
 */
package com.lm.components.lynx.bridge

import com.bytedance.ies.bullet.service.base.c.c_2
import com.lm.components.lynx.LynxRuntimeInitializer
import com.lm.components.lynx.TestLynxDependencies
import com.lm.components.lynx.bridge.annotation.LynxBridgeMethod
import com.lm.components.lynx.bridge.annotation.LynxData
import com.lm.components.lynx.bridge.value.TypedValue
import com.lm.components.lynx.view.LynxContainerView
import com.zenlafen.react.bridge.JavaOnlyMap
import com.zenlafen.react.bridge.ReadableMap
import com.zenlafen.tasm.LynxView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LynxModuleBridgeTest {

    class PageHandler {
        @LynxBridgeMethod("test.sum")
        fun sum(@LynxData("a") a: Int, @LynxData("b") b: Int): JSONObject = JSONObject().put("sum", a + b)

        @LynxBridgeMethod("test.fail")
        fun fail(@LynxData("reason") reason: String): JSONObject = throw IllegalStateException(reason)

        @LynxBridgeMethod("test.tap", sync = true)
        fun tap(): String = "tapped"
    }

    private lateinit var view: LynxContainerView

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        LynxRuntimeInitializer.init(TestLynxDependencies(app))
        // Each test gets a fresh container and handler, since setUp runs before every test.
        view = LynxContainerView(app, c_2(LynxView(app), null))
        view.containerID = "page-1"
        view.addBridgeHandler(TypedValue.wrap(PageHandler()))
    }

    private fun call(func: String, containerId: String?, data: JSONObject): ReadableMap {
        val params = JavaOnlyMap()
        // A null id leaves the key out entirely, which is the -3 case.
        containerId?.let { params["containerID"] = it }
        params["data"] = com.lm.components.lynx.utils.JsonUtil.toJavaOnlyMap(data)
        var reply: ReadableMap? = null
        LynxModuleBridge(view.context).call(func, params) { args -> reply = args[0] as ReadableMap }
        // Fails the test if no reply arrived before call returned.
        return reply!!
    }

    @Test
    fun callsTheContainersMethodByNameAndRepliesWithItsCode() {
        val ok = call("test.sum", "page-1", JSONObject().put("a", 2).put("b", 3))
        assertEquals(1, ok.getInt("code"))
        assertEquals(5, (ok.toHashMap()["data"] as ReadableMap).getInt("sum"))

        assertEquals(-2, call("test.unknown", "page-1", JSONObject()).getInt("code"))
        // A method name that exists but a container id that doesn't also gives -2.
        assertEquals(-2, call("test.sum", "other-page", JSONObject()).getInt("code"))
        assertEquals(-3, call("test.sum", null, JSONObject()).getInt("code"))
        val failed = call("test.fail", "page-1", JSONObject().put("reason", "boom"))
        assertEquals(-5, failed.getInt("code"))
        assertEquals("boom", failed.getString("msg"))
        // a bad argument (text where a number is wanted) also ends as an exception reply
        assertEquals(-5, call("test.sum", "page-1", JSONObject().put("a", "x").put("b", 1)).getInt("code"))

        assertEquals("tapped", call("test.tap", "page-1", JSONObject()).getString("data"))
        // The same sync call made a second time replies -4 instead of data.
        assertEquals(-4, call("test.tap", "page-1", JSONObject()).getInt("code"))

        view.onDestroy()
        // After onDestroy the container's handler is no longer found, so a call that worked before
        // now gives -2.
        assertEquals(-2, call("test.sum", "page-1", JSONObject().put("a", 1).put("b", 1)).getInt("code"))
    }
}
