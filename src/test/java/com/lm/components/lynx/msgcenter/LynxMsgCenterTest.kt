/*
 * Exercises the message center across several Lynx pages. Each page is a container with a common
 * bridge, each page registers interest through lv.sendEvent calls on the module bridge, and what a
 * page received is read back from its globalEvents. The checks cover an event sent with count 2
 * while only one listener exists, which is held and handed to a page that registers later; replies
 * matched to their delivery by packetID; and a destroyed container that no longer receives events.
 * State carries across steps, so the assertions depend on the order of sends and registrations.
 */
package com.lm.components.lynx.msgcenter

import com.bytedance.ies.bullet.service.base.c.c_2
import com.lm.components.lynx.LynxRuntimeInitializer
import com.lm.components.lynx.TestLynxDependencies
import com.lm.components.lynx.bridge.LynxCommonBridge
import com.lm.components.lynx.bridge.LynxModuleBridge
import com.lm.components.lynx.bridge.value.TypedValue
import com.lm.components.lynx.utils.JsonUtil
import com.lm.components.lynx.view.LynxContainerView
import com.zenlafen.react.bridge.ReadableMap
import com.zenlafen.tasm.LynxView
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class LynxMsgCenterTest {

    @Test
    fun sendsToRegisteredPagesMatchesRepliesAndResendsToLateListeners() {
        val app = RuntimeEnvironment.getApplication()
        LynxRuntimeInitializer.init(TestLynxDependencies(app))
        val views = mutableListOf<LynxContainerView>()
        // Builds one page and its container. The container is kept so that it can be destroyed at
        // the end, and the LynxView is returned because received events are read from it.
        fun openPage(id: String): LynxView {
            val page = LynxView(app)
            val view = LynxContainerView(app, c_2(page, null))
            view.containerID = id
            view.addBridgeHandler(TypedValue.wrap(LynxCommonBridge(view)))
            views += view
            return page
        }
        fun pageSends(id: String, event: JSONObject) {
            val params = JsonUtil.toJavaOnlyMap(JSONObject().put("containerID", id).put("data", event))
            LynxModuleBridge(app).call("lv.sendEvent", params) {}
        }
        // A registration is itself a sendEvent whose eventName is lynx.register and whose data
        // lists the wanted event names.
        fun register(id: String, vararg events: String) = pageSends(id, JSONObject().put("eventName", "lynx.register")
            .put("data", JSONObject().put("events", JSONArray(events.toList()))))
        // Keeps only lv.notification global events and unwraps the data object of each one, which
        // holds the event fields such as eventName, id and packetID.
        fun received(page: LynxView): List<JSONObject> = page.globalEvents.filter { it.name == "lv.notification" }
            .map { JsonUtil.toJson(it.params[0] as ReadableMap).getJSONObject("data") }

        val page = openPage("msg-page")
        register("msg-page", "unread", "draftSaved")
        // wanted by two pages while one listens: the second gets it when it registers
        LynxMsgCenter.sendEvent("draftSaved", "", JSONObject().put("id", 7), count = 2) {}
        val late = openPage("late-page")
        register("late-page", "draftSaved")
        // The first page got draftSaved when it was sent, and unread has not been sent yet, so
        // draftSaved is its only entry.
        assertEquals(listOf("draftSaved"), received(page).map { it.getString("eventName") })
        assertEquals(7, received(late).single().getInt("id"))

        var reply: Any? = null
        LynxMsgCenter.sendEvent("unread", "", JSONObject().put("count", 3)) { reply = it }
        // The packetID of this delivery is what a reply must carry to reach the callback given to
        // sendEvent.
        val sent = received(page).last()
        assertEquals(3, sent.getInt("count"))

        // a reply for another packet is not this one's
        pageSends("msg-page", JSONObject().put("packetID", "other").put("read", true))
        assertEquals(null, reply)
        pageSends("msg-page", JSONObject().put("packetID", sent.getString("packetID")).put("read", true))
        assertEquals(true, (reply as JSONObject).getBoolean("read"))

        // Once the first page's container is destroyed, the count-4 unread send leaves that page's
        // list at the two events it already had: draftSaved and the count-3 unread.
        views.first().onDestroy()
        LynxMsgCenter.sendEvent("unread", "", JSONObject().put("count", 4)) {}
        assertEquals(2, received(page).size)
    }
}
