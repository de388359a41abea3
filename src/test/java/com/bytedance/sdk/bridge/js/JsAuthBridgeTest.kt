/*
 * Tests JsBridge's per-page authorisation against a LocalServer that acts as both the config host
 * and the auth host. grant posts a client id, a domain and its allowed calls to the server. Page
 * calls go through the WebView's JavaScript interface, and the answers are read from the last
 * JavaScript the WebView evaluated. Each test keeps this order: register the WebView and a module,
 * load the URL, grant, call "config", then call the protected method.
 */
package com.bytedance.sdk.bridge.js

import android.app.Application
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.heycan.webview.bridge.AppBridgeHandler
import com.bytedance.news.common.service.manager.ServiceManager
import com.bytedance.sdk.bridge.BridgeConfig
import com.bytedance.sdk.bridge.BridgeOptions
import com.bytedance.sdk.bridge.annotation.BridgeContext
import com.bytedance.sdk.bridge.annotation.BridgeMethod
import com.bytedance.sdk.bridge.annotation.BridgeParam
import com.bytedance.sdk.bridge.api.BridgeService
import com.bytedance.sdk.bridge.model.BridgeHost
import com.bytedance.sdk.bridge.model.BridgeResult
import localserver.LocalServer
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
// A sandbox without the app's start (a plain Application): the app's bridge service allows every
// host until its settings list some, so the SDK's own auth is tested with a bridge service of its own.
@Config(application = Application::class,
    instrumentedPackages = ["com.bytedance.dreamworks.", "com.bytedance.heycan.codec.", "com.lm.components.push."])
class JsAuthBridgeTest {
    private lateinit var server: LocalServer
    private lateinit var webView: WebView
    private lateinit var activity: AppCompatActivity
    /**
     * Numbers the callback ids within one test so each answer can be matched to its own call.
     */
    private var callId = 0

    /** A page handler whose method needs a grant (access "protected"). */
    class ShareModule {
        /**
         * Records the title of each call the page was allowed to make.
         */
        val shared = mutableListOf<String>()

        @BridgeMethod(value = "app.openShare")
        fun openShare(@BridgeContext host: BridgeHost, @BridgeParam(value = "title") title: String) {
            shared.add(title)
            // The success result goes back to the page as a __bridgeCallback call, which
            // callFromPage waits for.
            host.sendResult(BridgeResult.createSuccessResult())
        }
    }

    @Before
    fun setUp() {
        // A new server per test, so grants from one test do not reach another.
        server = LocalServer.start()
        // Points both the config and the auth lookups at the local server, with auth turned on.
        ServiceManager.register(BridgeService::class.java, object : BridgeService {
            override fun initBridgeConfig(): BridgeConfig = BridgeConfig.Builder()
                .setConfigHost(server.baseUrl())
                .setAuthConfigHost(server.baseUrl())
                .setAuthEnabled(true)
                .build()

            override fun initBridgeLazyConfig(): BridgeOptions = BridgeOptions.Builder().setTitle("web").build()
            override fun initBridgeSDK() {}
            override fun reportErrorInfo(tag: String, msg: String) {}
        })
        activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        webView = WebView(activity)
        // The bridge is tied to the activity's lifecycle.
        JsBridge.registerWebView(webView, null, activity.lifecycle)
    }

    private fun grant(clientId: String, domain: String, vararg calls: String) {
        // The body has the form {client_id, domain, call: [...]}. A grant is keyed by domain, and
        // the page host is matched against it.
        val body = JSONObject().put("client_id", clientId).put("domain", domain)
            .put("call", org.json.JSONArray(calls.toList())).toString()
        // Runs synchronously, so the grant exists before the test continues. The response is
        // closed unread.
        OkHttpClient().newCall(
            Request.Builder().url(server.baseUrl() + "/jsb/auth/client")
                .post(RequestBody.create(MediaType.parse("application/json"), body)).build()
        ).execute().close()
    }

    /** Calls the bridge as the page does; returns the call's callback id. */
    private fun sendFromPage(func: String, params: JSONObject): String {
        // Ids come out as "c1", "c2", and so on.
        val id = "c${++callId}"
        val page = shadowOf(webView).getJavascriptInterface(JsBridge.INTERFACE_NAME)
        // invoke is looked up by reflection on the object registered under
        // JsBridge.INTERFACE_NAME. It takes a JSON message holding func, params and __callback_id.
        page.javaClass.getMethod("invoke", String::class.java).apply { isAccessible = true }
            .invoke(page, JSONObject().put("func", func).put("params", params).put("__callback_id", id).toString())
        return id
    }

    /** Calls the bridge as the page does and waits for the answer to that call. */
    private fun callFromPage(func: String, params: JSONObject): JSONObject {
        val id = sendFromPage(func, params)
        // Answers look like window.__bridgeCallback("id",{...}). The prefix includes this call's
        // id, so an earlier call's answer is not taken for this one.
        val prefix = "window.__bridgeCallback(\"$id\","
        // Polls for up to 5 s, idling the main looper and sleeping 20 ms between checks, since the
        // config answer may come from a network round trip.
        val deadline = System.currentTimeMillis() + 5000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            val js = shadowOf(webView).lastEvaluatedJavascript ?: ""
            if (js.contains(prefix)) {
                // Takes everything after the prefix and strips the closing ")", leaving the JSON
                // result.
                return JSONObject(js.substringAfter(prefix).removeSuffix(")"))
            }
            Thread.sleep(20)
        }
        throw AssertionError("no answer to $func")
    }

    @Test
    fun configGrantsThePagesMethodsFromTheConfigHost() {
        val share = ShareModule()
        JsBridge.registerModule(share, webView)
        // The page host news.partner.example falls under the granted domain partner.example.
        webView.loadUrl("https://news.partner.example/article")
        grant("client-a", "partner.example", "app.openShare")

        // before the page has its config, the protected method is refused
        assertEquals(BridgeResult.CODE_ERROR, callFromPage("app.openShare", JSONObject().put("title", "t0")).getInt("code"))

        val config = callFromPage("config", JSONObject().put("client_id", "client-a"))
        assertEquals(BridgeResult.CODE_SUCCESS, config.getInt("code"))
        // A data code of 1 means the grant was found. The granted call names come back in
        // data.call.
        assertEquals(1, config.getJSONObject("data").getInt("code"))
        assertEquals("app.openShare", config.getJSONObject("data").getJSONArray("call").getString(0))

        val shared = callFromPage("app.openShare", JSONObject().put("title", "hello"))
        assertEquals(BridgeResult.CODE_SUCCESS, shared.getInt("code"))
        assertEquals(listOf("hello"), share.shared)
    }

    @Test
    fun configWithoutAGrantOrClientIdGrantsNothing() {
        val share = ShareModule()
        JsBridge.registerModule(share, webView)
        // other.example is not under partner.example, so the grant for client-b does not cover
        // this page.
        webView.loadUrl("https://other.example/page")
        grant("client-b", "partner.example", "app.openShare")

        // a client id registered for another domain: the config host refuses, the page gets an error
        assertEquals(BridgeResult.CODE_ERROR, callFromPage("app.config", JSONObject().put("clientID", "client-b")).getInt("code"))
        // no client id: answered at once with code 0
        val none = callFromPage("config", JSONObject())
        assertEquals(BridgeResult.CODE_SUCCESS, none.getInt("code"))
        assertEquals(0, none.getJSONObject("data").getInt("code"))

        // Without a successful config, the protected method stays refused, and the module's method
        // never runs.
        assertEquals(BridgeResult.CODE_ERROR, callFromPage("app.openShare", JSONObject().put("title", "x")).getInt("code"))
        assertTrue(share.shared.isEmpty())
        // a name no module serves is answered with an error too
        assertEquals(BridgeResult.CODE_ERROR, callFromPage("app.unknown", JSONObject()).getInt("code"))
    }

    @Test
    fun aGrantedPageClosesItsScreenThroughTheAppHandler() {
        // AppBridgeHandler is the app's own handler. Its "close" method is expected to finish the
        // activity.
        JsBridge.registerModule(AppBridgeHandler(), webView)
        webView.loadUrl("https://help.partner.example/done")
        grant("client-c", "partner.example", "close")
        assertEquals(1, callFromPage("config", JSONObject().put("client_id", "client-c")).getJSONObject("data").getInt("code"))

        // The call's answer is not awaited because the screen closes. One idle of the main looper
        // is enough for the finish to be requested.
        sendFromPage("close", JSONObject())
        ShadowLooper.idleMainLooper()
        assertTrue(activity.isFinishing)
    }
}
