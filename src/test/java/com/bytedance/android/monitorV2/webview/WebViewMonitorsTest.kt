/*
 * Checks that the WebView monitor uploads page reports only for the views named in its config, and
 * bridge errors as their own service type. The config's uploader records each serviceType and
 * state in order and keeps the last extra JSON for inspection. A load with a recorded HTTP error
 * uploads state 1 with progress, errors and lifecycle data, and an error-free reload uploads state
 * 0. A view not passed to setWebViews produces no upload, reportError uploads jsb_error, and
 * ApmUploader is shown forwarding a report into ApmMonitor.EVENTS.
 */
package com.bytedance.android.monitorV2.webview

import android.app.Activity
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import com.bytedance.android.monitorV2.entity.ErrorInfo
import com.bytedance.apm.ApmMonitor
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WebViewMonitorsTest {

    @Test
    fun pageEventsOfMonitoredViewsAndBridgeErrorsAreUploaded() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val webView = WebView(activity)
        val other = WebView(activity)
        val uploads = mutableListOf<Pair<String, Int>>()
        // Overwritten on every upload, so each assert reads the extra of the latest report.
        var lastExtra: JSONObject? = null
        val monitor = WebViewMonitors.getMonitor()
        val config = monitor.getConfigBuilder()
            .setUploader(object : UploadCallback {
                override fun upload(serviceType: String, state: Int, logs: JSONObject?, extra: JSONObject?) {
                    uploads.add(serviceType to state)
                    lastExtra = extra
                }
            })
            .setEnabled(true)
            .setWebViews(webView)
            .setName("artist_op_webview")
        // The config is applied before any event, so every later event is judged against it.
        monitor.applyConfig(config)

        // Records the creation that shows up as the first lifecycle entry, "created", in the
        // report.
        WebViewMonitorHelper.getInstance().onWebViewCreated(webView)
        monitor.handlePageStart(webView, "https://web.example/a", null)
        // The last progress value, 80, is carried into the report's extra.
        monitor.handleProgressChanged(webView, 80)
        // Minimal request for a subresource; only its URL carries data.
        val request = object : WebResourceRequest {
            override fun getUrl() = android.net.Uri.parse("https://web.example/a.js")
            override fun isForMainFrame() = false
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        monitor.handleRequestHttpError(webView, request, WebResourceResponse("text/plain", "utf-8", 404, "Not Found", null, null))
        monitor.handlePageFinished(webView, "https://web.example/a")
        // Exactly one upload so far: starting the page, reporting progress and recording the error
        // do not upload, finishing does, with state 1 because an error was recorded.
        assertEquals(listOf("webview_page" to 1), uploads)
        assertEquals(80, lastExtra!!.getInt("progress"))
        assertEquals(404, lastExtra!!.getJSONArray("errors").getJSONObject(0).getInt("code"))
        assertEquals("created", lastExtra!!.getJSONArray("lifecycle").getString(0))

        // a clean reload reports state 0; a view left out of the config is not reported
        monitor.handlePageStart(webView, "https://web.example/a", null)
        monitor.handlePageFinished(webView, "https://web.example/a")
        // other was not passed to setWebViews, so its start and finish add nothing to uploads.
        monitor.handlePageStart(other, "https://web.example/b", null)
        monitor.handlePageFinished(other, "https://web.example/b")
        assertEquals(listOf("webview_page" to 1, "webview_page" to 0), uploads)

        WebViewMonitor.getInstance().reportError(webView, ErrorInfo().apply { errorMsg = "bad params" })
        assertEquals("jsb_error" to 1, uploads.last())
        // The error message is copied into the extra as error_msg.
        assertEquals("bad params", lastExtra!!.getString("error_msg"))

        // the app's uploader hands reports to APM
        ApmUploader().upload("webview_page", 0, null, JSONObject().put("url", "https://web.example/a"))
        // The APM event string starts with the service type followed by a space.
        assertTrue(ApmMonitor.EVENTS.last().startsWith("webview_page "))
    }
}
