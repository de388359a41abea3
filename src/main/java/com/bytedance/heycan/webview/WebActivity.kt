/*
 * Shows one web page in an activity and reflects its loading progress, title and failure in the
 * bound layout. The URL comes from the launching intent and may first be rewritten to a
 * test-environment host. The webViewClient callbacks share the loadFailed flag and currentUrl with
 * onPageFinished, which uses them to choose between showing the page and a tap-to-retry error
 * view. Page events are forwarded to a WebView monitor, and status reports go out only for URLs
 * whose host ends in an allowed suffix. In onCreate, setupWebView runs before setupMonitor and
 * loadIntentUrl because both of those read the lateinit webView it assigns.
 */
package com.bytedance.heycan.webview

import android.Manifest
import android.annotation.SuppressLint
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.databinding.DataBindingUtil
import com.bytedance.android.monitorV2.webview.ApmUploader
import com.bytedance.android.monitorV2.webview.WebViewMonitors
import com.bytedance.android.monitorV2.webview.detect.HybridListener
import com.bytedance.apm.agent.v2.instrumentation.ActivityAgent
import com.bytedance.bytewebview.ChromeClientListener
import com.bytedance.bytewebview.WebSettingsWrapper
import com.bytedance.bytewebview.WebViewClientListener
import com.bytedance.bytewebview.WebViewHost
import com.bytedance.bytewebview.config.AppInfo
import com.bytedance.bytewebview.config.ByteWebViewConfig
import com.bytedance.bytewebview.manager.ByteWebViewManager
import com.bytedance.bytewebview.util.WebViewClientAdapter
import com.bytedance.heycan.R
import com.bytedance.heycan.ui.util.BaseActivity
import com.bytedance.heycan.webview.api.WebViewConfig
import com.bytedance.heycan.webview.bridge.AppBridgeHandler
import com.bytedance.heycan.webview.databinding.WebViewBinding
import com.bytedance.helios.sdk.utils.HeliosActivityUtils
import com.bytedance.sdk.bridge.js.JsBridge
import org.json.JSONObject

class WebActivity : BaseActivity() {

    override fun applyOverrideConfiguration(overrideConfiguration: Configuration) {
        if (Build.VERSION.SDK_INT in Build.VERSION_CODES.LOLLIPOP..Build.VERSION_CODES.LOLLIPOP_MR1) {
            // the override configuration is not applied on Android 5.x
        } else {
            super.applyOverrideConfiguration(overrideConfiguration)
        }
    }

    override fun onStart() {
        HeliosActivityUtils.onActivityStart(this)
        ActivityAgent.onTrace("com.bytedance.heycan.webview.WebActivity", "onStart", true)
        super.onStart()
        ActivityAgent.onTrace("com.bytedance.heycan.webview.WebActivity", "onStart", false)
    }

    override fun onStop() {
        HeliosActivityUtils.onActivityStop(this)
        super.onStop()
    }

    /**
     * The WebViewHost is destroyed only after super.onDestroy has run.
     */
    override fun onDestroy() {
        HeliosActivityUtils.onActivityDestroy(this)
        super.onDestroy()
        webView.destroy()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        ActivityAgent.onTrace("com.bytedance.heycan.webview.WebActivity", "onWindowFocusChanged", true)
        super.onWindowFocusChanged(hasFocus)
    }

    override fun onPause() {
        HeliosActivityUtils.onActivityPause(this)
        super.onPause()
        webView.onPause()
    }

    override fun onResume() {
        HeliosActivityUtils.onActivityResume(this)
        ActivityAgent.onTrace("com.bytedance.heycan.webview.WebActivity", "onResume", true)
        super.onResume()
        webView.onResume()
        ActivityAgent.onTrace("com.bytedance.heycan.webview.WebActivity", "onResume", false)
    }

    /**
     * Only the file chooser request code is handled. An empty grantResults array, as when the
     * request is cancelled, is treated as denied.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            permissionCallback?.invoke(grantResults.firstOrNull() ?: PackageManager.PERMISSION_DENIED)
        }
    }

    override fun onBackPressed() {
        goBackOrFinish()
    }

    /**
     * Receives detection results and costs from the WebView monitor's hybrid listener, set in
     * setupMonitor, and only logs them.
     */
    class DetectListener : HybridListener {
        override fun onDetectResult(view: View?, state: Int) {
            WebViewConfig.logger.info(TAG, "onDetectResult, state: $state")
        }

        override fun onDetectCost(view: View?, cost: Long) {
            WebViewConfig.logger.info(TAG, "onDetectCost, cost: $cost")
        }
    }

    lateinit var binding: WebViewBinding
    lateinit var webView: WebViewHost
    private lateinit var statusBar: ConstraintLayout

    lateinit var loadingView: View

    /**
     * Holds the callback from requestStoragePermission until onRequestPermissionsResult delivers
     * the system answer. A later request replaces it.
     */
    private var permissionCallback: ((Int) -> Unit)? = null
    /**
     * Set by setUrl from the host of the URL before it is rewritten, and checked first in
     * reportStatus.
     */
    private var reportEnabled = false

    // 加载是否成功
    var loadFailed: Boolean = false

    // 当前正在加载的url
    var currentUrl: String? = null
    /**
     * Trust is judged on the original URL, while currentUrl keeps the rewritten form. currentUrl
     * is what gets loaded and what the error callbacks compare request URLs against.
     */
    fun setUrl(url: String?) {
        reportEnabled = isTrustedHost(url)
        currentUrl = rewriteUrl(url)
    }
    /**
     * Read once when the activity is constructed, so the set of rewritten hosts is fixed for this
     * instance.
     */
    private val rewriteHosts = WebViewConfig.webEnv.hosts()

    fun getInnerWebView(): WebView {
        return webView.getWebView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        HeliosActivityUtils.onActivityCreate(this, savedInstanceState)
        ActivityAgent.onTrace("com.bytedance.heycan.webview.WebActivity", "onCreate", true)
        super.onCreate(savedInstanceState)
        initWebViewConfig()

        binding = DataBindingUtil.setContentView(this, R.layout.activity_web_view)
        setupWebView(binding)
        setupMonitor()
        loadIntentUrl()
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left)
        ActivityAgent.onTrace("com.bytedance.heycan.webview.WebActivity", "onCreate", false)
    }

    private fun setupMonitor() {
        val config = WebViewMonitors.getMonitor().getConfigBuilder()
        config.setUploader(ApmUploader())
            .setEnabled(true)
            .setWebViews(webView.getWebView())
            .setName("artist_op_webview")
            .setHybridListener(DetectListener())
        WebViewMonitors.getMonitor().applyConfig(config)
    }

    private fun initWebViewConfig() {
        val appInfo = AppInfo.Builder()
            .setDeviceId(WebViewConfig.device.deviceId())
            .setChannel(WebViewConfig.device.channel())
            .setAppVersion(WebViewConfig.device.appVersion())
            .setAppName(WebViewConfig.device.appName())
            .setAppId(WebViewConfig.device.appId().toInt())
            .setInstallId(WebViewConfig.device.installId())
            .setUpdateVersionCode(WebViewConfig.device.updateVersionCode().toInt())
            .build()

        // 初始化WebView相关配置
        val config = ByteWebViewConfig.Builder().setAppInfo(appInfo).build(this)
        ByteWebViewManager.getInstance().init(this, config)
    }

    private fun setupWebView(binding: WebViewBinding) {
        if (this.isFinishing) {
            return
        }
        webView = binding.webView
        statusBar = binding.statusbar
        configureSettings(webView)

        webView.setWebChromeClient(object : ChromeClientListener() {
            override fun onShowFileChooser(
                webView: WebViewHost?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: ChromeClientListener.FileChooserParams?
            ): Boolean {
                requestFileChooser(filePathCallback)
                return true
            }
            // At 100 the bar is hidden; any other value shows it with that progress. The trailing
            // "?: return" skips only the monitor call when there is no inner WebView.
            override fun onProgressChanged(view: WebViewHost?, newProgress: Int) {
                if (newProgress == 100) {
                    binding.progressBar.visibility = View.GONE
                } else {
                    binding.progressBar.visibility = View.VISIBLE
                    binding.progressBar.progress = newProgress
                }
                super.onProgressChanged(view, newProgress)
                WebViewMonitors.getMonitor().handleProgressChanged(webView.getWebView() ?: return, newProgress)
            }

            override fun onReceivedTitle(view: WebViewHost?, title: String?) {
                super.onReceivedTitle(view, title)
                binding.titleText.text = title
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                Log.d(TAG, "onConsoleMessage: ${consoleMessage?.message()}")
                return super.onConsoleMessage(consoleMessage)
            }
        })
        webView.setWebViewClient(webViewClient)

        binding.backButton.setOnClickListener {
            goBackOrFinish()
        }

        loadingView = WebViewConfig.createLoadingView(this)
        binding.loadingLayout.addView(loadingView, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT,
        ).also {
            it.gravity = Gravity.CENTER
        })
        // A tap retries only while the error text is visible and a URL is known. loadFailed is
        // cleared first so that onPageFinished can switch to the success layout if the reload
        // works.
        binding.loadingLayout.setOnClickListener {
            val url = currentUrl
            if (binding.loadingErrorTextView.visibility == View.VISIBLE && url != null) {
                loadFailed = false
                loadingView.visibility = View.VISIBLE
                binding.loadingErrorTextView.visibility = View.GONE
                webView.loadUrl(url)
            }
        }
        binding.loadingErrorTextView.visibility = View.GONE

        // If the adapter yields no WebView, both bridge registrations are skipped and setupWebView
        // returns here. AppBridgeHandler is registered only after the WebView itself.
        JsBridge.registerWebView(WebViewClientAdapter.webViewOf(webView) ?: return, WebViewClientAdapter.createClient(webViewClient), this.lifecycle)
        JsBridge.registerModule(AppBridgeHandler(), WebViewClientAdapter.webViewOf(webView) ?: return)
    }

    private fun rewriteUrl(url: String?): String? {
        if (!WebViewConfig.webEnv.isEnabled()) {
            return url
        }

        val uri: Uri? = Uri.parse(url)
        val host = uri?.host ?: return url
        if (!rewriteHosts.contains(host)) {
            return url
        }

        val hostSuffix = WebViewConfig.webEnv.hostSuffix()
        // A host that already contains the suffix is left alone, so an already rewritten URL that
        // comes back through shouldOverrideUrlLoading is not suffixed twice.
        if (host.contains(hostSuffix)) {
            return url
        }
        // The first occurrence of the host, the one after the scheme, gets the suffix. Only a
        // leading "https:" is then switched to "http:".
        return url?.replaceFirst(host, "$host$hostSuffix")?.replaceFirst(Regex("^https:"), "http:")
    }

    private val webViewClient = object : WebViewClientListener() {

        // URLs starting with the dispatch_message prefix are consumed without navigating. Any
        // other URL updates trust and currentUrl, and the rewritten currentUrl is what super
        // receives.
        override fun shouldOverrideUrlLoading(view: WebViewHost, url: String): Boolean {
            if (url.startsWith("bytedance://dispatch_message")) {
                return true
            }
            setUrl(url)
            loadFailed = false
            return super.shouldOverrideUrlLoading(view, currentUrl)
        }

        override fun onPageStarted(view: WebViewHost?, url: String?, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)
            WebViewMonitors.getMonitor().handlePageStart(webView.getWebView() ?: return, url, favicon)
        }

        // Runs for both successful and failed loads. loadFailed, set by the error callbacks below,
        // decides which layout is shown, and only the success branch reports status 200. The
        // spinner is hidden in both cases.
        override fun onPageFinished(view: WebViewHost?, url: String?) {
            super.onPageFinished(view, url)
            // 加载loading和错误加载页
            if (loadFailed == false) {
                binding.loadingLayout.visibility = View.GONE
                binding.loadingErrorTextView.visibility = View.GONE
                binding.webView.visibility = View.VISIBLE
                reportStatus(200)
            } else {
                binding.loadingLayout.visibility = View.VISIBLE
                binding.loadingErrorTextView.visibility = View.VISIBLE
                binding.webView.visibility = View.GONE
            }
            loadingView.visibility = View.GONE
            WebViewMonitors.getMonitor().handlePageFinished(webView.getWebView() ?: return, url)
        }

        override fun onReceivedError(view: WebViewHost?, errorCode: Int, description: String?, failingUrl: String?) {
            super.onReceivedError(view, errorCode, description, failingUrl)
            WebViewMonitors.getMonitor().handleReceivedError(webView.getWebView() ?: return, errorCode, description, failingUrl)
        }

        override fun onReceivedResourceError(view: WebViewHost?, request: WebResourceRequest?, error: WebResourceError?) {
            super.onReceivedResourceError(view, request, error)
            // Only a failure of the main document, whose URL equals currentUrl, marks the load as
            // failed. Sub-resource errors go to the monitor only. A null request becomes the
            // string "null" and so never matches.
            if (request?.url.toString() == currentUrl) {
                loadFailed = true
            }
            WebViewMonitors.getMonitor().handleRequestError(webView.getWebView() ?: return, request, error)
        }

        override fun onReceivedHttpError(
            view: WebViewHost?,
            request: WebResourceRequest?,
            errorResponse: WebResourceResponse?
        ) {
            super.onReceivedHttpError(view, request, errorResponse)
            // 主资源加载失败
            if (request?.url.toString() == currentUrl) {
                loadFailed = true
                // Reports the HTTP status of the failed main document, or -1 when there is no
                // response object.
                reportStatus(errorResponse?.statusCode ?: -1)
            }
            WebViewMonitors.getMonitor().handleRequestHttpError(webView.getWebView() ?: return, request, errorResponse)
        }
    }

    /**
     * When permission is granted, the image selector result is wrapped as a one-element array, and
     * a null result is passed on as null. When it is denied, a dialog is shown and null is sent so
     * the page's chooser request still completes.
     */
    fun requestFileChooser(filePathCallback: ValueCallback<Array<Uri>>?) {
        requestStoragePermission {
            if (it == PackageManager.PERMISSION_GRANTED) {
                WebViewConfig.imageSelector(this) { resultUri ->
                    filePathCallback?.onReceiveValue(resultUri?.let { arrayOf(it) })
                }
            } else {
                WebViewConfig.showPermissionDialog(Manifest.permission.READ_EXTERNAL_STORAGE, this)
                filePathCallback?.onReceiveValue(null)
            }
        }
    }

    /**
     * Reads the "web_url" extra; without it nothing is loaded. The top bar is hidden only when
     * "hide_bar" is exactly "1".
     */
    private fun loadIntentUrl() {
        val url = intent.getStringExtra("web_url")
        if (url != null) {
            val hideBar = intent.getStringExtra("hide_bar")
            // 初始化加载链接
            setUrl(url)

            // 是否隐藏顶部栏
            if (hideBar == "1") {
                statusBar.isGone = true
            }

            loadFailed = false
            webView.loadUrl(currentUrl)
        }
    }

    /**
     * JavaScript, DOM storage, database and geolocation are enabled, while file access and caching
     * are turned off. The user agent gets " heycan/" followed by the app version appended to its
     * default value.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private fun configureSettings(webView: WebViewHost) {
        webView.getSettings()?.apply {
            javaScriptEnabled = true
            setJavaScriptCanOpenWindowsAutomatically(true)
            allowFileAccess = false
            layoutAlgorithm = WebSettingsWrapper.LayoutMode.NARROW_COLUMNS
            builtInZoom = false
            setUseWideViewPort(true)
            databaseEnabled = true
            userAgentString = userAgentString + " heycan/${WebViewConfig.device.appVersion()}"
            domStorageEnabled = true
            setGeolocationEnabled(true)
            cacheMode = WebSettings.LOAD_NO_CACHE
            savePassword = false
        }
    }

    fun reportStatus(status: Int) {
        if (!reportEnabled) {
            return
        }
        val reporter = WebViewConfig.reporter
        val data = JSONObject().apply {
            put("status", status)
            put("url", currentUrl)
            currentUrl?.let {
                val path = Uri.parse(it)?.path ?: ""
                put("path", path)
            }
        }
        WebViewConfig.logger.info(TAG, "report url status, data: $data")
        reporter.reportEvent("agreement_req_collect", data)
    }

    /**
     * Matches by suffix against allowedHosts. With suffix ".example.com", "a.example.com" is
     * trusted, but the bare "example.com" is not, because of the leading dot. Null, empty or
     * hostless URLs are untrusted.
     */
    private fun isTrustedHost(url: String?): Boolean {
        if (url.isNullOrEmpty()) {
            return false
        }
        val urlHost = Uri.parse(url)?.host ?: return false
        for (host in allowedHosts) {
            if (urlHost.endsWith(host)) {
                return true
            }
        }
        return false
    }

    /**
     * With permission already held, the callback runs synchronously. Otherwise it is stored in
     * permissionCallback and invoked later from onRequestPermissionsResult.
     */
    private fun requestStoragePermission(callback: ((Int) -> Unit)) {

        if (checkStoragePermission() == PackageManager.PERMISSION_GRANTED) {
            // 有权限，直接do something.
            callback(PackageManager.PERMISSION_GRANTED)
        } else {
            // 没有权限，申请权限。
            permissionCallback = callback
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), FILE_CHOOSER_REQUEST_CODE)
        }
    }

    /**
     * Below API 23 permissions are granted at install time, so the permission is reported as
     * granted without a check.
     */
    private fun checkStoragePermission(): Int {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
        } else {
            return PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Shared by the system back press and the back button. It steps back through the page history
     * first and closes the activity only when there is none.
     */
    fun goBackOrFinish() {
        if (webView.canGoBack()) {
            webView.goBack()
        } else {
            finish()
        }
    }

    companion object {
        /**
         * Each entry starts with a dot, so isTrustedHost matches subdomains only, not the bare
         * domain.
         */
        private val allowedHosts: List<String> = listOf(".feishu.cn", ".draftstatic.com")
        /**
         * Ties requestStoragePermission to the matching branch in onRequestPermissionsResult.
         */
        private const val FILE_CHOOSER_REQUEST_CODE = 1001
        private const val TAG = "WebActivity"
    }
}
