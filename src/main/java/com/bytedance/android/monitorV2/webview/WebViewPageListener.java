package com.bytedance.android.monitorV2.webview;

/**
 * Listener for page events of monitored views; the Builder keeps one.
 */
public interface WebViewPageListener {
}
