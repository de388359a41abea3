package com.bytedance.android.monitorV2.webview;

import android.webkit.WebView;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Gives each WebView one id for its life, by which the monitor files its events.
 */
public class WebViewMonitorManager {
    private static final WebViewMonitorManager INSTANCE = new WebViewMonitorManager();
    private final Map<WebView, String> ids = new WeakHashMap<>();
    private int next;

    public static WebViewMonitorManager getInstance() {
        return INSTANCE;
    }

    public synchronized String getViewId(WebView webView) {
        String id = ids.get(webView);
        if (id == null) {
            id = "webview_" + (++next);
            ids.put(webView, id);
        }
        return id;
    }
}
