// Stands in for the web container SDK's intercept manager: while enabled it sits between the
// WebView and the clients set on it, forwarding every callback, and it keeps the view's load
// statistics.
package com.bytedance.bytewebview.intercept;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.bytewebview.InnerWebView;
import com.bytedance.bytewebview.monitor.MonitorConfig;
import com.bytedance.bytewebview.monitor.StatInfo;
import com.bytedance.bytewebview.monitor.WebViewMonitor;

public class InterceptManager {
    public boolean iesIntercept;
    public final WebViewMonitor webViewMonitor = new WebViewMonitor();
    private final StatInfo statInfo = new StatInfo();
    private InnerWebView webView;
    private boolean enabled;
    private WebViewClient viewClient;

    public void init(InnerWebView webView) {
        this.webView = webView;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /** The client is reached through a forwarding client installed on the view. */
    public void setViewClient(final WebViewClient client) {
        viewClient = client;
        webView.superSetWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (viewClient != null) viewClient.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (viewClient != null) viewClient.onPageFinished(view, url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return viewClient != null && viewClient.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return viewClient != null ? viewClient.shouldInterceptRequest(view, request) : null;
            }
        });
    }

    public void setChromeClient(WebChromeClient client) {
        webView.superSetWebChromeClient(client);
    }

    public void onLoadUrl(WebView view, String url) {
        if (!enabled) {
            return;
        }
        statInfo.url = url;
        statInfo.loadCount++;
        webViewMonitor.onLoadUrl(url);
    }

    public void onWindowFocusChanged(WebView view, boolean hasWindowFocus) {
    }

    public StatInfo getStatInfo() {
        return statInfo;
    }

    public void setMonitorConfig(MonitorConfig config) {
        webViewMonitor.setConfig(config);
    }
}
