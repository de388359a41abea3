/*
 * Checks that WebViewHost wraps an InnerWebView and hands itself, not the inner view, to its
 * client and chrome listeners. The test registers listeners, sets settings through the host, loads
 * a URL, then fires the callbacks stored in the inner view's Robolectric shadow and checks the
 * events in order. The pool test shows that the pool fills after the main looper goes idle, that
 * pooled views are marked as preloaded, and that recycling loads about:blank into them.
 */
package com.bytedance.bytewebview

import android.app.Activity
import android.graphics.Bitmap
import android.os.Looper
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import com.bytedance.bytewebview.pool.WebViewPool
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebViewHostTest {

    @Test
    fun hostLoadsConfiguresAndHandsItselfToTheListeners() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val host = WebViewHost(activity)
        // Attaches the host to a window, as a real page would be.
        activity.setContentView(host)
        val events = mutableListOf<String>()
        host.setWebViewClient(object : WebViewClientListener() {
            override fun onPageFinished(view: WebViewHost?, url: String?) {
                // The listener receives the host itself, not the InnerWebView underneath it.
                assertSame(host, view)
                events.add("finished $url")
            }

            override fun onReceivedResourceError(view: WebViewHost?, request: WebResourceRequest?, error: WebResourceError?) {
                events.add("resource error")
            }
        })
        host.setWebChromeClient(object : ChromeClientListener() {
            override fun onProgressChanged(view: WebViewHost?, newProgress: Int) {
                events.add("progress $newProgress")
            }
        })
        host.getSettings().apply {
            javaScriptEnabled = true
            // Appends to the existing user agent, so the default text stays at the front.
            userAgentString = "$userAgentString heycan/1.0"
            cacheMode = WebSettings.LOAD_NO_CACHE
        }

        host.loadUrl("https://web.example/page")
        val webView = host.getWebView()
        assertTrue(webView is InnerWebView)
        // The shadow records the last URL passed to loadUrl, which shows the host forwarded it to
        // the inner view.
        assertEquals("https://web.example/page", shadowOf(webView).lastLoadedUrl)
        shadowOf(webView).webViewClient.onPageFinished(webView, "https://web.example/page")
        // The request-based onReceivedError of the inner client reaches the listener as
        // onReceivedResourceError; null arguments are enough to trigger it.
        shadowOf(webView).webViewClient.onReceivedError(webView, null as WebResourceRequest?, null)
        shadowOf(webView).webChromeClient.onProgressChanged(webView, 60)
        // The three events arrive in the order the callbacks were fired.
        assertEquals(listOf("finished https://web.example/page", "resource error", "progress 60"), events)
        assertTrue(webView.settings.javaScriptEnabled)
        // Reading settings through the host sees the suffix written earlier, so the host and the
        // inner view share one settings object.
        assertTrue(host.getSettings().userAgentString.endsWith(" heycan/1.0"))
        assertEquals(WebSettings.LOAD_NO_CACHE, webView.settings.cacheMode)
    }

    @Test
    fun poolHandsOutPrebuiltInnerWebViewsAndBlanksRecycledOnes() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The first obtain is only checked for its type, not for being preloaded.
        val first = WebViewPool.getInstance().obtain(activity, WebViewPool.TYPE_INNER_WEBVIEW)
        assertTrue(first is InnerWebView)
        // the pool fills itself when the main thread goes idle after a message
        android.os.Handler(Looper.getMainLooper()).post {}
        // Posting an empty message and running the looper to idle is what lets the pool's
        // idle-time fill run.
        shadowOf(Looper.getMainLooper()).idle()
        val second = WebViewPool.getInstance().obtain(activity, WebViewPool.TYPE_INNER_WEBVIEW)
        // The second view came from that fill, so its stat info marks it as preloaded.
        assertTrue((second as InnerWebView).statInfo.preload)
        WebViewPool.getInstance().recycle(WebViewPool.TYPE_INNER_WEBVIEW, second)
        // Recycling loads about:blank into the returned view.
        assertEquals("about:blank", shadowOf(second).lastLoadedUrl)
    }
}
