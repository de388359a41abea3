/*
 * Declares the callbacks through which WebView activity reaches a listener: custom and event
 * reports, hybrid events, load progress, page start and finish, URL loads, resource loads, console
 * messages, render-process loss, detach and destroy. It also covers per-view context and events
 * passed as string keys and values. Query methods report whether a view is enabled, attached or
 * destroyed, and return its URL and navigation info.
 */
package com.bytedance.android.monitorV2.webview;

import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;

import com.bytedance.android.monitorV2.entity.CustomInfo;
import com.bytedance.android.monitorV2.entity.EventData;
import com.bytedance.android.monitorV2.webview.detect.HybridListener;
import com.bytedance.android.monitorV2.webview.base.NavigationInfo;
import com.bytedance.hybrid.core.HybridEvent;

/**
 * Every method takes the affected WebView as its first argument.
 */
public interface WebViewEventListener {
    void reportCustom(WebView webView, CustomInfo customInfo);

    void reportEvent(WebView webView, EventData eventData);

    void onHybridEvent(WebView webView, HybridEvent.Detail detail, HybridListener listener);

    void onProgressChanged(WebView webView, int progress);

    void onEventTime(WebView webView, long time);

    void onRenderProcessGone(WebView webView, RenderProcessGoneDetail detail);

    void handleUrl(WebView webView, String url);

    void addContext(WebView webView, String key, String value);

    void handleEvent(WebView webView, String event, String key, String value);

    /**
     * success, statusCode, message and errorCode together describe a single resource load for the
     * given URL.
     */
    void onResourceLoaded(WebView webView, String url, boolean success, int statusCode, String message, int errorCode);

    boolean isEnabled(WebView webView);

    void onPageStart(WebView webView);

    void onPageStarted(WebView webView, String url);

    void onPageFinish(WebView webView);

    void onPageFinished(WebView webView, String url);

    void onDestroy(WebView webView);

    void onLoadUrl(WebView webView, String url);

    void onDetached(WebView webView);

    void onConsoleMessage(WebView webView, String message);

    boolean isAttached(WebView webView);

    boolean isDestroyed(WebView webView);

    String getUrl(WebView webView);

    void reset(WebView webView);

    NavigationInfo getNavigation(WebView webView);
}
