/*
 * Exposes a nullable JsWebView as an IWebView by forwarding script evaluation, URL loading and
 * activity and URL lookups. When the view is null, calls do nothing and getters return null.
 */
package com.bytedance.sdk.bridge.js

import android.app.Activity
import android.webkit.ValueCallback
import com.bytedance.sdk.bridge.js.webview.JsWebView
import com.bytedance.sdk.bytebridge.web.context.IWebView

class JsWebViewAdapter(private val webView: JsWebView?) : IWebView {
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        webView?.evaluateJavascript(script, callback)
    }

    override fun getActivity(): Activity? {
        return webView?.activity
    }

    override fun getUrl(): String? {
        return webView?.url
    }

    override fun loadUrl(url: String) {
        webView?.loadUrl(url)
    }

    /**
     * Compares the wrapped view itself with other, so an adapter equals its own JsWebView.
     * hashCode follows the view and gives 0 when it is null.
     */
    override fun equals(other: Any?): Boolean {
        return webView == other
    }

    override fun hashCode(): Int {
        return webView?.hashCode() ?: 0
    }

}
