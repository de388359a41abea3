/*
 * Every callback receives the WebViewHost in place of the raw WebView. Requests that need an
 * answer get a refusing one: SSL errors, client certificate requests and HTTP auth requests are
 * cancelled. Redirect loops get the cancel message, form resubmission gets the don't-resend
 * message, and safe-browsing hits show the interstitial. The request-based overloads of
 * shouldInterceptRequest and shouldOverrideUrlLoading fall through to their URL-string forms, so a
 * subclass can override just the string form.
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
 * Base listener with the WebViewClient defaults, so subclasses override only what they need. A
 * resource error arrives at onReceivedResourceError.
 */
public class WebViewClientListener implements WebViewListener {
    @Override
    public void onPageStarted(WebViewHost host, String url, Bitmap favicon) {
    }

    @Override
    public void onPageFinished(WebViewHost host, String url) {
    }

    @Override
    public void onReceivedError(WebViewHost host, int errorCode, String description, String failingUrl) {
    }

    @Override
    public void onReceivedError(WebViewHost host, WebResourceRequest request, WebResourceError error) {
        // Overriding onReceivedResourceError is enough; overriding this method instead bypasses
        // it.
        onReceivedResourceError(host, request, error);
    }

    public void onReceivedResourceError(WebViewHost host, WebResourceRequest request, WebResourceError error) {
    }

    @Override
    public void onReceivedHttpError(WebViewHost host, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    @Override
    public void onReceivedSslError(WebViewHost host, SslErrorHandler handler, SslError error) {
        // Cancelling stops the load on a certificate error.
        handler.cancel();
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebViewHost host, String url) {
        // Null lets the WebView fetch the resource itself.
        return null;
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebViewHost host, WebResourceRequest request) {
        // Only the URL is passed on; the request's method and headers are dropped.
        return shouldInterceptRequest(host, request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebViewHost host, String url) {
        // False lets the WebView load the URL itself.
        return false;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebViewHost host, WebResourceRequest request) {
        return shouldOverrideUrlLoading(host, request.getUrl().toString());
    }

    @Override
    public void onLoadResource(WebViewHost host, String url) {
    }

    @Override
    public void onPageCommitVisible(WebViewHost host, String url) {
    }

    @Override
    public void onTooManyRedirects(WebViewHost host, Message cancelMsg, Message continueMsg) {
        // Sending the cancel message stops the redirect chain.
        cancelMsg.sendToTarget();
    }

    @Override
    public void onFormResubmission(WebViewHost host, Message dontResend, Message resend) {
        // Sends the don't-resend message, so the form data is not posted again.
        dontResend.sendToTarget();
    }

    @Override
    public void doUpdateVisitedHistory(WebViewHost host, String url, boolean isReload) {
    }

    @Override
    public void onReceivedClientCertRequest(WebViewHost host, ClientCertRequest request) {
        // Cancelling proceeds without a client certificate.
        request.cancel();
    }

    @Override
    public void onReceivedHttpAuthRequest(WebViewHost host, HttpAuthHandler handler, String hostName, String realm) {
        // Cancelling declines the HTTP auth challenge.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideKeyEvent(WebViewHost host, KeyEvent event) {
        return false;
    }

    @Override
    public void onUnhandledKeyEvent(WebViewHost host, KeyEvent event) {
    }

    @Override
    public void onScaleChanged(WebViewHost host, float oldScale, float newScale) {
    }

    @Override
    public void onReceivedLoginRequest(WebViewHost host, String realm, String account, String args) {
    }

    @Override
    public boolean onRenderProcessGone(WebViewHost host, RenderProcessGoneDetail detail) {
        // False tells the system the crash was not handled, and the app process is then killed.
        return false;
    }

    @Override
    public void onSafeBrowsingHit(WebViewHost host, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
        // Shows the warning page, with reporting allowed.
        callback.showInterstitial(true);
    }
}
