/*
 * A singleton that records web view lifecycle calls as string events in that view's
 * WebViewMonitors page record: created, load plus the URL, pause and resume. Attach goes through
 * the monitor's onAttach. Nothing is uploaded here; the events travel only inside the page record
 * sent when a page finishes.
 */
package com.bytedance.android.monitorV2.webview;

import android.webkit.WebView;

/**
 * The WebView lifecycle hooks the app's web view calls; each is noted in the view's page record.
 */
public class WebViewMonitorHelper {
    private static final WebViewMonitorHelper INSTANCE = new WebViewMonitorHelper();

    public static WebViewMonitorHelper getInstance() {
        return INSTANCE;
    }

    public void onWebViewCreated(WebView webView) {
        WebViewMonitors.getMonitor().addLifecycle(webView, "created");
    }

    public void onLoadUrl(WebView webView, String url) {
        WebViewMonitors.getMonitor().addLifecycle(webView, "load " + url);
    }

    public void onPause(WebView webView) {
        WebViewMonitors.getMonitor().addLifecycle(webView, "pause");
    }

    public void onResume(WebView webView) {
        WebViewMonitors.getMonitor().addLifecycle(webView, "resume");
    }

    public void onAttachedToWindow(WebView webView) {
        WebViewMonitors.getMonitor().onAttach(webView);
    }
}
