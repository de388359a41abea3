/*
 * Drives HeycanLynxActivity under Robolectric with intents built by LynxRouteBuilder, and checks
 * what the user sees while the template page loads, fails, retries and answers bridge calls. The
 * host records the page's flow events, cost reports and routed URLs, which the tests read through
 * flows, costs and routed. call sends a bridge function to the page's container as if the template
 * had invoked it. The order of runtime initialization matters: the first test sets the activity up
 * before initLynx so it can see the waiting state, and the others initialize first so the page
 * exists as soon as setup returns.
 */
package com.bytedance.heycan.lynx.ui

import android.view.KeyEvent
import android.view.View
import com.bytedance.heycan.R
import com.bytedance.heycan.lynx.LynxTestHost
import com.bytedance.heycan.lynx.bridge.LynxInitializer
import com.bytedance.heycan.lynx.bridge.route.LynxRouteBuilder
import com.zenlafen.tasm.LynxView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class HeycanLynxActivityTest {

    /**
     * Its bundle parameter, pages/feed/template.js, is the value the cost report is expected to
     * carry.
     */
    private val feedUrl = "heycan://lynxview?channel=image_lynx_heycan_featured_material&bundle=pages/feed/template.js"
    private val app = RuntimeEnvironment.getApplication()
    private val host = LynxTestHost(app)
    /**
     * These are getters, not copies, so each read sees the events the host has recorded up to that
     * moment.
     */
    private val flows get() = host.flows
    private val costs get() = host.costs
    private val routed get() = host.routed

    private fun idle() = host.idle()

    private fun call(page: LynxView, containerId: String, func: String, data: JSONObject) {
        host.call(page, containerId, func, data)
    }

    @Test
    fun opensTheTemplatePageOnceTheRuntimeIsReadyAndReportsItsCost() {
        val intent = LynxRouteBuilder.create(app).setSchemaUrl(feedUrl).setQueryMap(mapOf("tab" to "hot")).toIntent()
        // setup() runs create, start and resume, so the fragment and its views exist before any
        // assertion.
        val activity = Robolectric.buildActivity(HeycanLynxActivity::class.java, intent).setup().get()
        // single() fails unless the activity holds exactly one fragment.
        val fragment = activity.supportFragmentManager.fragments.single() as HeycanLynxFragment
        val root = fragment.requireView()

        // the page waits for the runtime, showing the loading view
        assertNull(fragment.lynxView)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.loadingContainer)!!.visibility)

        // Only now is the runtime ready, and idling the looper lets the waiting fragment build its
        // page and run the four flow steps asserted below.
        LynxInitializer.initLynx()
        idle()
        val container = fragment.lynxView!!
        val page = container.realLynxView!!
        assertEquals(feedUrl, page.templateUrl)
        // The query map given to the route builder reaches the page as its queryItems global prop.
        assertEquals(mapOf("tab" to "hot"), page.globalProps["queryItems"])
        assertEquals(View.GONE, root.findViewById<View>(R.id.loadingContainer)!!.visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.error_view)!!.visibility)
        assertEquals(listOf("lynxPageOpen", "onPageStart", "onFirstScreen", "templateSuccess"), flows)
        assertEquals("pages/feed/template.js", costs.single().getString("bundle"))

        // the page hides and shows the loading view itself
        call(page, container.containerID, "view.toggleLoading", JSONObject().put("hidden", false))
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.loadingContainer)!!.visibility)
        call(page, container.containerID, "view.toggleLoading", JSONObject().put("hidden", true))
        assertEquals(View.GONE, root.findViewById<View>(R.id.loadingContainer)!!.visibility)

        // the page may hold the back key and the activity's finish, until it closes itself
        call(page, container.containerID, "app.disableNavBack", JSONObject().put("value", true))
        // While the back hold is on, finish() is swallowed and the activity keeps running, but
        // view.close then finishes it regardless of the hold.
        activity.finish()
        assertFalse(activity.isFinishing)
        call(page, container.containerID, "view.close", JSONObject())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun theBackKeyClosesThePageUnlessThePageHoldsIt() {
        LynxInitializer.initLynx()
        val intent = LynxRouteBuilder.create(app).setSchemaUrl(feedUrl).setQueryMap(mapOf()).toIntent()
        val activity = Robolectric.buildActivity(HeycanLynxActivity::class.java, intent).setup().get()
        val container = (activity.supportFragmentManager.fragments.single() as HeycanLynxFragment).lynxView!!
        // the phone's back key: down and up through the window's key dispatch
        fun back() = listOf(KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP).forEach {
            activity.window.decorView.dispatchKeyEvent(KeyEvent(it, KeyEvent.KEYCODE_BACK))
            idle()
        }

        // While the page holds the back key, a full press leaves the activity open; once the page
        // releases it, the same press finishes the activity.
        call(container.realLynxView!!, container.containerID, "app.disableNavBack", JSONObject().put("value", true))
        back()
        assertFalse(activity.isFinishing)
        call(container.realLynxView!!, container.containerID, "app.disableNavBack", JSONObject().put("value", false))
        back()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aTemplateThatFailsShowsTheErrorViewAndRetries() {
        LynxInitializer.initLynx()
        // The page at this https address is expected to fail, so the flow stops at templateFailed
        // and the error view shows instead of the loading view.
        val intent = LynxRouteBuilder.create(app).setSchemaUrl("https://pages.example/lynxview?channel=feed&bundle=template.js").setQueryMap(mapOf()).toIntent()
        val activity = Robolectric.buildActivity(HeycanLynxActivity::class.java, intent).setup().get()
        val root = activity.findViewById<View>(R.id.lynxView)!!
        val errorView = root.findViewById<LynxErrorView>(R.id.error_view)!!
        assertEquals(View.VISIBLE, errorView.visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.loadingContainer)!!.visibility)

        assertEquals(listOf("lynxPageOpen", "templateFailed"), flows)

        // a tap on the error view asks for the page again, showing the loading view meanwhile
        errorView.findViewById<View>(R.id.content)!!.performClick()
        assertEquals(View.GONE, errorView.visibility)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.loadingContainer)!!.visibility)
        // Flow events accumulate across attempts, so the retry appends a second lynxPageOpen after
        // the failure.
        assertEquals(listOf("lynxPageOpen", "templateFailed", "lynxPageOpen"), flows)
    }

    @Test
    fun closeAndOpenRoutesToTheNewPageAndHidesThisOne() {
        LynxInitializer.initLynx()
        val intent = LynxRouteBuilder.create(app).setSchemaUrl(feedUrl).setQueryMap(mapOf()).toIntent()
        val activity = Robolectric.buildActivity(HeycanLynxActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as HeycanLynxFragment
        val container = fragment.lynxView!!
        val page = container.realLynxView!!

        // closeAndOpen hands the new URL to the router that the host records and takes this page
        // out of the foreground; only those two effects are checked.
        call(page, container.containerID, "view.closeAndOpen", JSONObject().put("url", "heycan://main"))
        assertEquals(listOf("heycan://main"), routed)
        assertFalse(page.isForeground)
    }
}
