package com.bytedance.heycan.lynx.ui

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.heycan.R
import com.bytedance.heycan.lynx.api.LynxEventCallback
import com.bytedance.heycan.lynx.api.LynxInfo
import com.bytedance.heycan.lynx.api.LynxLogger
import com.bytedance.heycan.lynx.api.LynxNetwork
import com.bytedance.heycan.lynx.api.LynxResponse
import com.bytedance.heycan.lynx.api.LynxStatus
import com.bytedance.heycan.lynx.api.LynxWebCallback
import com.bytedance.heycan.lynx.bridge.LynxConfig
import com.bytedance.heycan.lynx.bridge.LynxInitializer
import com.bytedance.heycan.lynx.bridge.route.LynxRouteBuilder
import com.lm.components.lynx.utils.JsonUtil
import com.zenlafen.react.bridge.Callback
import com.zenlafen.react.bridge.ReadableMap
import com.zenlafen.tasm.LynxView
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HeycanLynxActivityTest {

    private val feedUrl = "heycan://lynxview?channel=image_lynx_heycan_featured_material&bundle=pages/feed/template.js"
    private val flows = mutableListOf<String>()
    private val costs = mutableListOf<JSONObject>()
    private val routed = mutableListOf<String>()
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        LynxConfig.init(app)
            .withLogger(object : LynxLogger {
                override fun w(tag: String, message: String, throwable: Throwable?) {}
                override fun info(tag: String, message: String) {}
                override fun debug(tag: String, message: String, throwable: Throwable?) {}
                override fun debug(tag: String, message: String) {}
                override fun warn(tag: String, message: String) {}
            })
            .withReporter(object : LynxEventCallback {
                override fun onResponse(name: String, status: Int, headers: JSONObject, body: JSONObject) {}
                override fun onHeaders(name: String, headers: Map<String, String>) {
                    flows += headers.getValue("flow")
                }
                override fun onEvent(name: String, params: JSONObject) {
                    if (name == "tech_lynx_render_cost") costs += params
                }
                override fun onError(throwable: Throwable) {}
            })
            .withDevice(object : LynxInfo {
                override val hostName = "heycan"
                override val appName = "heycan"
                override val appVersion = "1.0.0"
                override val channel = "local_test"
                override val deviceId = "d1"
            })
            .withLynxEnv(object : LynxStatus {
                override val isDebug = false
                override val isOffline = false
                override val baseUrl = ""
                override val userAgent = "heycan-test"
            })
            .withNetwork(object : LynxNetwork {
                override fun doGet(url: String, useCache: Boolean) = LynxResponse.EMPTY
                override fun doGetSync(url: String, useCache: Boolean, headers: Map<String, String>) = LynxResponse.EMPTY
                override fun doPostSync(url: String, data: ByteArray, useCache: Boolean, headers: Map<String, String>?) = LynxResponse.EMPTY
            })
            .withDownloader(object : LynxWebCallback {
                override fun loadUrl(url: String) {}
                override fun load(name: String, publicKey: String, host: String, md5: String, listener: LynxWebCallback.Listener?) {}
            })
            .withSettingsProvider { "" }
            .withToast { _, _, _ -> }
            .withPageRouter { routed += it }
            .withTopActivityGetter { null }
            .withFpsTracker(object : LynxConfig.FpsTracker {
                override fun report(url: String?) {}
                override fun reset() {}
            })
            .withBridgeHandlers { emptyList() }
            .withLoadingView { ProgressBar(it) }
            .build()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun call(page: LynxView, containerId: String, func: String, data: JSONObject) {
        val params = JsonUtil.toJavaOnlyMap(JSONObject().put("containerID", containerId).put("data", data))
        page.callModule("bridge", "call", func, params, Callback { })
        idle()
    }

    @Test
    fun opensTheTemplatePageOnceTheRuntimeIsReadyAndReportsItsCost() {
        LynxInitializer.readySignal.value = false
        val intent = LynxRouteBuilder.create(app).setSchemaUrl(feedUrl).setQueryMap(mapOf("tab" to "hot")).toIntent()
        val activity = Robolectric.buildActivity(HeycanLynxActivity::class.java, intent).setup().get()
        val fragment = activity.supportFragmentManager.fragments.single() as HeycanLynxFragment
        val root = fragment.requireView()

        // the page waits for the runtime, showing the loading view
        assertNull(fragment.lynxView)
        assertEquals(View.VISIBLE, root.findViewById<View>(R.id.loadingContainer)!!.visibility)

        LynxInitializer.initLynx()
        idle()
        val container = fragment.lynxView!!
        val page = container.realLynxView!!
        assertEquals(feedUrl, page.templateUrl)
        assertEquals(mapOf("tab" to "hot"), page.globalProps["queryItems"])
        assertEquals(View.GONE, root.findViewById<View>(R.id.loadingContainer)!!.visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.error_view)!!.visibility)
        assertEquals(listOf("lynxPageOpen", "onPageStart", "onFirstScreen", "templateSuccess"), flows)
        assertEquals("pages/feed/template.js", costs.single().getString("bundle"))

        // the page may hold the back key and the activity's finish, until it closes itself
        call(page, container.containerID, "app.disableNavBack", JSONObject().put("value", true))
        activity.finish()
        assertFalse(activity.isFinishing)
        call(page, container.containerID, "view.close", JSONObject())
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aTemplateThatFailsShowsTheErrorViewAndRetries() {
        LynxInitializer.initLynx()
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

        call(page, container.containerID, "view.closeAndOpen", JSONObject().put("url", "heycan://main"))
        assertEquals(listOf("heycan://main"), routed)
        assertFalse(page.isForeground)
    }
}
