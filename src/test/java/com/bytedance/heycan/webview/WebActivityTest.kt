/*
 * Robolectric tests for WebActivity: loading a URL, title and progress from the chrome client, the
 * error view and tap-to-retry, and rewriting listed hosts to the test environment. Before each
 * test, setUp swaps DataBinding's mapper list by reflection and configures WebViewConfig with stub
 * services. This must happen before open builds an activity. tearDown resets the mapper field.
 * Each test reads back what the WebView was asked to load through its shadow.
 */
package com.bytedance.heycan.webview

import android.content.Context
import android.net.Uri
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import com.bytedance.heycan.R
import com.bytedance.heycan.webview.api.WebViewConfig
import com.bytedance.heycan.webview.api.WebViewIntent
import com.bytedance.heycan.webview.api.spi.Account
import com.bytedance.heycan.webview.api.spi.DeviceInfo
import com.bytedance.heycan.webview.api.spi.Logger2
import com.bytedance.heycan.webview.api.spi.Network
import com.bytedance.heycan.webview.api.spi.Reporter
import com.bytedance.heycan.webview.api.spi.WebEnv
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WebActivityTest {
    /**
     * Collects every URI handed to the deeplink router configured in setUp.
     */
    private val opened = mutableListOf<Uri>()

    // The web module's mapper is put in the app's binder mapper's place.
    private fun mappers() = DataBindingUtil::class.java.getDeclaredField("mappers").apply { isAccessible = true }

    @After
    fun tearDown() {
        // Sets the static field back to null so the replaced list does not carry over into later
        // tests in the same runner.
        mappers().set(null, null)
    }

    @Before
    fun setUp() {
        // A list holding only the web module's mapper, so the web layouts inflate with their
        // generated bindings.
        mappers().set(null, listOf(WebviewBinderMapper()))
        // Fixed device identity values with an empty token.
        val device = object : DeviceInfo {
            override fun updateVersionCode() = "20000"
            override fun appVersion() = "2.0.0"
            override fun channel() = "test"
            override fun deviceId() = "d1"
            override fun installId() = "i1"
            override fun userId() = 7L
            override fun token() = ""
            override fun appId() = "5032"
            override fun appName() = "heycan"
            override fun versionCode() = "20000"
            override fun userType() = "artist"
        }
        // Every service is a stub. Logging and reporting do nothing, and every network call
        // returns a response with code -1. The account check always answers logged in. The web
        // environment is enabled and lists "docs.example" with the ".boe" suffix, which drives the
        // rewrite test below.
        WebViewConfig.configure(RuntimeEnvironment.getApplication())
            .withLogger(object : Logger2 { override fun info(tag: String, message: String) {} })
            .withDevice(device)
            .withNetwork(object : Network {
                override fun postJson(url: String, data: JSONObject, auth: Boolean, header: Map<String, String>) =
                    Network.WebResponse("", -1, null, "")
                override fun postForm(url: String, auth: Boolean, data: Map<String, String>?) =
                    Network.WebResponse("", -1, null, "")
                override fun postFormSync(auth: Boolean, url: String, param: Map<String, String>?, header: Map<String, String>?, timeout: Int) =
                    Network.WebResponse("", -1, null, "")
            })
            .withReporter(object : Reporter {
                override fun reportStatus(code: Int) {}
                override fun reportEvent(event: String, data: JSONObject) {}
            })
            .withAccount(object : Account { override fun checkLogin(callback: (Boolean) -> Unit) = callback(true) })
            .withWebEnv(object : WebEnv {
                override fun hosts() = listOf("docs.example")
                override fun isEnabled() = true
                override fun hostSuffix() = ".boe"
            })
            .withImageSelector { _, _ -> }
            .withCreateLoadingView { context: Context -> View(context) }
            .withDeeplinkRouter { _, uri -> opened.add(uri) }
            .withPermissionDialog { _, _ -> }
            .withConfirmDialog { _, _, _, _, _, _, _ -> }
            .initialize()
    }

    /**
     * hideBar is passed as a string: "0" keeps the bar and "1" hides it, as the error test shows.
     * The activity is taken through setup() before it is returned.
     */
    private fun open(url: String, hideBar: String = "0"): WebActivity {
        val intent = WebViewIntent.builder(RuntimeEnvironment.getApplication()).withUrl(url).withHideBar(hideBar).build()
        return Robolectric.buildActivity(WebActivity::class.java, intent).setup().get()
    }

    @Test
    fun loadsTheUrlShowsTitleAndProgressAndGoesBack() {
        val activity = open("https://help.example/faq")
        val webView = activity.getInnerWebView()
        assertEquals("https://help.example/faq", shadowOf(webView).lastLoadedUrl)

        val chrome = shadowOf(webView).webChromeClient!!
        // Progress 40 is expected to show the bar. Progress 100 hides it again.
        chrome.onProgressChanged(webView, 40)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.progressBar)!!.visibility)
        chrome.onReceivedTitle(webView, "FAQ")
        assertEquals("FAQ", activity.findViewById<TextView>(R.id.titleText)!!.text.toString())
        chrome.onProgressChanged(webView, 100)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.progressBar)!!.visibility)

        // With no page history, the back button is expected to finish the activity.
        activity.findViewById<View>(R.id.backButton)!!.performClick()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aFailedPageShowsTheErrorAndATapRetries() {
        val activity = open("https://help.example/down", hideBar = "1")
        val webView: WebView = activity.getInnerWebView()
        // hideBar "1" hides the status bar view.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.statusbar)!!.visibility)

        val client = shadowOf(webView).webViewClient!!
        // The error response is null. The request reports a main-frame GET for the page's own URL.
        client.onReceivedHttpError(webView, FakeRequest(Uri.parse("https://help.example/down")), null)
        // The error view is checked only after onPageFinished follows the error callback.
        client.onPageFinished(webView, "https://help.example/down")
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.loadingErrorTextView)!!.visibility)

        // A tap on the loading layout hides the error and loads the same URL again. A later
        // onPageFinished with no error hides the loading layout.
        activity.findViewById<View>(R.id.loadingLayout)!!.performClick()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loadingErrorTextView)!!.visibility)
        assertEquals("https://help.example/down", shadowOf(webView).lastLoadedUrl)
        client.onPageFinished(webView, "https://help.example/down")
        assertEquals(View.GONE, activity.findViewById<View>(R.id.loadingLayout)!!.visibility)
    }

    @Test
    fun aListedHostIsRewrittenToTheTestEnvironment() {
        val activity = open("https://docs.example/guide")
        // The scheme changes to http and ".boe" is appended to the listed host. The path is kept.
        assertEquals("http://docs.example.boe/guide", shadowOf(activity.getInnerWebView()).lastLoadedUrl)
        // only the address's own scheme and host change, not an address in its query
        val next = open("https://docs.example/guide?next=https://docs.example/x")
        assertEquals("http://docs.example.boe/guide?next=https://docs.example/x", shadowOf(next.getInnerWebView()).lastLoadedUrl)
    }

    /**
     * The smallest request the client callbacks need: main frame, not a redirect, no gesture, GET,
     * no headers.
     */
    private class FakeRequest(private val uri: Uri) : android.webkit.WebResourceRequest {
        override fun getUrl() = uri
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }
}
