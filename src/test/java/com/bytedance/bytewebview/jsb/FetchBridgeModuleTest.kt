/*
 * Runs the bytewebview.fetch bridge call from a page inside the app's WebActivity against a
 * LocalServer. The test points DevConfig.customServer at the server, posts a grant allowing the
 * page's client id to call bytewebview.fetch on shop.example, and opens a page on a host under
 * that domain. callFromPage calls the page's JavaScript interface the way the page script does and
 * polls the JavaScript the WebView evaluates until the answer for that call id shows up. Calls go
 * config first, then fetch, and results carry getStatusCode, status and an error_code on failure.
 */
package com.bytedance.bytewebview.jsb

import android.webkit.WebView
import com.bytedance.heycan.developer.config.DevConfig
import com.bytedance.heycan.webview.WebActivity
import com.bytedance.heycan.webview.api.WebViewIntent
import com.bytedance.sdk.bridge.js.JsBridge
import com.bytedance.sdk.bridge.model.BridgeResult
import localserver.LocalServer
import okhttp3.MediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class FetchBridgeModuleTest {
    /**
     * One local server per test instance; its base URL serves both the grant endpoint and the
     * fetched routes.
     */
    private val server = LocalServer.start()
    /**
     * Numbered call ids keep the answers apart, so an earlier call's callback is never taken for a
     * later one.
     */
    private var callId = 0

    /** Calls the bridge as the page does and waits for the answer to that call. */
    private fun callFromPage(webView: WebView, func: String, params: JSONObject): JSONObject {
        val id = "f${++callId}"
        // The bridge object the WebView exposes to page scripts under JsBridge.INTERFACE_NAME.
        val page = shadowOf(webView).getJavascriptInterface(JsBridge.INTERFACE_NAME)
        // invoke is reached by reflection because the object's type is not known here; setting
        // isAccessible lets the call go through even if the method is not public.
        page.javaClass.getMethod("invoke", String::class.java).apply { isAccessible = true }
            .invoke(page, JSONObject().put("func", func).put("params", params).put("__callback_id", id).toString())
        val prefix = "window.__bridgeCallback(\"$id\","
        // Waits up to 10 seconds; each round runs the main looper's pending work and then sleeps
        // 20 ms so background requests can finish.
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            val js = shadowOf(webView).lastEvaluatedJavascript ?: ""
            // The answer JSON lies between the prefix and the closing parenthesis: for
            // window.__bridgeCallback("f2",{"code":1}) the parsed object is {"code":1}.
            if (js.contains(prefix)) return JSONObject(js.substringAfter(prefix).removeSuffix(")"))
            Thread.sleep(20)
        }
        throw AssertionError("no answer to $func")
    }

    @Test
    fun aPageInTheAppsWebActivityFetchesThroughTheBridge() {
        // the app's bridge service reads its config hosts from the developer server setting
        DevConfig.customServer = server.baseUrl()
        val grant = JSONObject().put("client_id", "fetch-page").put("domain", "shop.example")
            .put("call", JSONArray(listOf("bytewebview.fetch"))).toString()
        // Posting the grant is the only effect needed, so the response is closed unread.
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "/jsb/auth/client")
            .post(RequestBody.create(MediaType.parse("application/json"), grant)).build()).execute().close()
        // Answers with the count query parameter as the items value, so the fetched body shows
        // which query arrived.
        server.route("/shop/cart") { request -> LocalServer.Response.json(200, "{\"items\":${request.query["count"]}}") }
        server.route("/shop/gone") { LocalServer.Response.json(404, "{}") }

        val intent = WebViewIntent.builder(RuntimeEnvironment.getApplication()).withUrl("https://www.shop.example/cart").build()
        val webView = Robolectric.buildActivity(WebActivity::class.java, intent).setup().get().getInnerWebView()
        // The page announces its client id with config before calling fetch.
        callFromPage(webView, "config", JSONObject().put("client_id", "fetch-page"))

        val ok = callFromPage(webView, "bytewebview.fetch", JSONObject()
            .put("url", server.baseUrl() + "/shop/cart").put("method", "get").put("params", "{\"count\":3}"))
        assertEquals(BridgeResult.CODE_SUCCESS, ok.getInt("code"))
        val data = ok.getJSONObject("data")
        // getStatusCode is 1 on this success and 0 on the failed fetch below.
        assertEquals(1, data.getInt("getStatusCode"))
        assertEquals(200, data.getInt("status"))
        assertEquals("{\"items\":3}", data.getString("response"))

        // an HTTP failure reaches the page as status and error code 1001
        val gone = callFromPage(webView, "bytewebview.fetch", JSONObject()
            .put("url", server.baseUrl() + "/shop/gone").put("method", "get"))
        assertEquals(0, gone.getJSONObject("data").getInt("getStatusCode"))
        assertEquals(404, gone.getJSONObject("data").getInt("status"))
        assertEquals(1001, gone.getJSONObject("data").getInt("error_code"))
    }
}
