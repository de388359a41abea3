package com.bytedance.bytewebview.jsb

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.bytedance.bytewebview.fragment.WebViewFragment
import com.bytedance.news.common.service.manager.ServiceManager
import com.bytedance.sdk.bridge.BridgeConfig
import com.bytedance.sdk.bridge.BridgeOptions
import com.bytedance.sdk.bridge.api.BridgeService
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class FetchBridgeModuleTest {
    private val server = LocalServer.start()
    private var callId = 0

    /** Calls the bridge as the page does and waits for the answer to that call. */
    private fun callFromPage(webView: WebView, func: String, params: JSONObject): JSONObject {
        val id = "f${++callId}"
        val page = shadowOf(webView).getJavascriptInterface(JsBridge.INTERFACE_NAME)
        page.javaClass.getMethod("invoke", String::class.java).apply { isAccessible = true }
            .invoke(page, JSONObject().put("func", func).put("params", params).put("__callback_id", id).toString())
        val prefix = "window.__bridgeCallback(\"$id\","
        val deadline = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            val js = shadowOf(webView).lastEvaluatedJavascript ?: ""
            if (js.contains(prefix)) return JSONObject(js.substringAfter(prefix).removeSuffix(")"))
            Thread.sleep(20)
        }
        throw AssertionError("no answer to $func")
    }

    @Test
    fun aPageInTheWebFragmentFetchesThroughTheBridge() {
        ServiceManager.register(BridgeService::class.java, object : BridgeService {
            override fun initBridgeConfig(): BridgeConfig = BridgeConfig.Builder()
                .setConfigHost(server.baseUrl()).setAuthConfigHost(server.baseUrl()).setAuthEnabled(true).build()
            override fun initBridgeLazyConfig(): BridgeOptions = BridgeOptions.Builder().setTitle("web").build()
            override fun initBridgeSDK() {}
            override fun reportErrorInfo(tag: String, msg: String) {}
        })
        val grant = JSONObject().put("client_id", "fetch-page").put("domain", "shop.example")
            .put("call", JSONArray(listOf("bytewebview.fetch"))).toString()
        OkHttpClient().newCall(Request.Builder().url(server.baseUrl() + "/jsb/auth/client")
            .post(RequestBody.create(MediaType.parse("application/json"), grant)).build()).execute().close()
        server.route("/shop/cart") { request -> LocalServer.Response.json(200, "{\"items\":${request.query["count"]}}") }
        server.route("/shop/gone") { LocalServer.Response.json(404, "{}") }

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val fragment = WebViewFragment().apply { arguments = Bundle().apply { putString("url", "https://www.shop.example/cart") } }
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val webView = fragment.view as WebView
        callFromPage(webView, "config", JSONObject().put("client_id", "fetch-page"))

        val ok = callFromPage(webView, "bytewebview.fetch", JSONObject()
            .put("url", server.baseUrl() + "/shop/cart").put("method", "get").put("params", "{\"count\":3}"))
        assertEquals(BridgeResult.CODE_SUCCESS, ok.getInt("code"))
        val data = ok.getJSONObject("data")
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
