/*
 * Each method keeps the name, parameters and return type of its android.webkit.WebViewClient
 * counterpart, except that a WebViewHost takes the WebView's place. Where WebViewClient has both
 * an old String-url form and a newer WebResourceRequest form, both are declared here side by side.
 * That covers errors, request interception and URL overriding, so an implementation handles each
 * form.
 */
package com.bytedance.bytewebview;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

/**
 * The WebViewClient callbacks, each with the host of the WebView that raised it.
 */
public interface WebViewListener {
    void onPageStarted(WebViewHost host, String url, Bitmap favicon);

    void onPageFinished(WebViewHost host, String url);

    void onReceivedError(WebViewHost host, int errorCode, String description, String failingUrl);

    void onReceivedError(WebViewHost host, WebResourceRequest request, WebResourceError error);

    void onReceivedHttpError(WebViewHost host, WebResourceRequest request, WebResourceResponse errorResponse);

    /**
     * As in WebViewClient, the load waits until handler.proceed() or handler.cancel() is called.
     */
    void onReceivedSslError(WebViewHost host, SslErrorHandler handler, SslError error);

    WebResourceResponse shouldInterceptRequest(WebViewHost host, String url);

    /**
     * A non-null response is served in place of the network one; WebViewClient calls this off the
     * UI thread.
     */
    WebResourceResponse shouldInterceptRequest(WebViewHost host, WebResourceRequest request);

    boolean shouldOverrideUrlLoading(WebViewHost host, String url);

    /**
     * Returning true keeps the WebView from loading the URL itself.
     */
    boolean shouldOverrideUrlLoading(WebViewHost host, WebResourceRequest request);

    void onLoadResource(WebViewHost host, String url);

    void onPageCommitVisible(WebViewHost host, String url);

    void onTooManyRedirects(WebViewHost host, Message cancelMsg, Message continueMsg);

    void onFormResubmission(WebViewHost host, Message dontResend, Message resend);

    void doUpdateVisitedHistory(WebViewHost host, String url, boolean isReload);

    void onReceivedClientCertRequest(WebViewHost host, ClientCertRequest request);

    void onReceivedHttpAuthRequest(WebViewHost host, HttpAuthHandler handler, String hostName, String realm);

    boolean shouldOverrideKeyEvent(WebViewHost host, KeyEvent event);

    void onUnhandledKeyEvent(WebViewHost host, KeyEvent event);

    void onScaleChanged(WebViewHost host, float oldScale, float newScale);

    void onReceivedLoginRequest(WebViewHost host, String realm, String account, String args);

    /**
     * Returning false, as WebViewClient does by default, lets the system end the app after the
     * renderer dies.
     */
    boolean onRenderProcessGone(WebViewHost host, RenderProcessGoneDetail detail);

    /**
     * The load stays paused until callback chooses showInterstitial, proceed or backToSafety.
     */
    void onSafeBrowsingHit(WebViewHost host, WebResourceRequest request, int threatType, SafeBrowsingResponse callback);
}
