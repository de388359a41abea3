/*
 * Wraps the host so its inner webView's creation, URL loads, pause, resume and window attach are
 * reported to the shared monitor singleton. Each override notifies the monitor before calling the
 * superclass, so the monitor records every event before the host acts on it.
 */
package com.bytedance.heycan.webview

import android.content.Context
import android.util.AttributeSet
import com.bytedance.android.monitorV2.webview.WebViewMonitorHelper
import com.bytedance.bytewebview.WebViewHost

// Reports the lifecycle of the wrapped web view to the monitor before delegating to the host.
class HeycanWebView: WebViewHost {
    /**
     * Calling initMonitor in the constructor body makes it run after super, once the host is
     * built.
     */
    constructor(context: Context): super(context) {
        initMonitor()
    }
    constructor(context: Context, attributeSet: AttributeSet?): super(context, attributeSet) {
        initMonitor()
    }

    private fun initMonitor() {
        WebViewMonitorHelper.getInstance().onWebViewCreated(this.webView)
    }

    /**
     * The url goes unchanged, null included, to both the monitor and the host.
     */
    override fun loadUrl(url: String?) {
        WebViewMonitorHelper.getInstance().onLoadUrl(this.webView, url)
        super.loadUrl(url)
    }

    override fun onPause() {
        WebViewMonitorHelper.getInstance().onPause(this.webView)
        super.onPause()
    }

    override fun onResume() {
        WebViewMonitorHelper.getInstance().onResume(this.webView)
        super.onResume()
    }

    override fun onAttachedToWindow() {
        WebViewMonitorHelper.getInstance().onAttachedToWindow(this.webView)
        super.onAttachedToWindow()
    }
}
