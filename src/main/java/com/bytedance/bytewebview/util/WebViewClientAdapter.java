/*
 * Adapts Android's WebViewClient callbacks to a WebViewListener. The client from createClient
 * forwards every callback with the same arguments and return value, except that the WebView is
 * swapped for its parent when that parent is a WebViewHost. findContainer does that lookup on each
 * callback, and webViewOf goes the other way through getWebView.
 */
package com.bytedance.bytewebview.util;

import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewParent;
import android.webkit.ClientCertRequest;
import android.webkit.HttpAuthHandler;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SafeBrowsingResponse;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bytedance.bytewebview.WebViewHost;
import com.bytedance.bytewebview.WebViewListener;

public class WebViewClientAdapter {

    public static WebViewHost findContainer(WebView webView) {
        // Only the direct parent is checked. A detached WebView, or one nested inside another view
        // group, yields null, which listeners then receive as the host.
        ViewParent parent = webView.getParent();
        if (parent instanceof WebViewHost) {
            return (WebViewHost) parent;
        } else {
            return null;
        }
    }

    public static WebView webViewOf(WebViewHost host) {
        return host.getWebView();
    }

    public static WebViewClient createClient(WebViewListener listener) {
        // No super method is called in any override, so WebViewClient's own default handling never
        // runs here.
        return new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                listener.onPageStarted(findContainer(view), url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                listener.onPageFinished(findContainer(view), url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                listener.onReceivedError(findContainer(view), errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                listener.onReceivedError(findContainer(view), request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                listener.onReceivedHttpError(findContainer(view), request, errorResponse);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // The listener decides the SSL outcome and should call proceed or cancel on
                // handler, since WebViewClient's default cancel is not run.
                listener.onReceivedSslError(findContainer(view), handler, error);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // A null return lets the WebView load the resource itself.
                return listener.shouldInterceptRequest(findContainer(view), url);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return listener.shouldInterceptRequest(findContainer(view), request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from loading the url, and false lets it
                // continue.
                return listener.shouldOverrideUrlLoading(findContainer(view), url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return listener.shouldOverrideUrlLoading(findContainer(view), request);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                listener.onLoadResource(findContainer(view), url);
            }

            // The WebView calls this only on platform versions that define the callback, as it
            // does for onRenderProcessGone and onSafeBrowsingHit.
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                listener.onPageCommitVisible(findContainer(view), url);
            }

            @Override
            public void onTooManyRedirects(WebView view, Message cancelMsg, Message continueMsg) {
                // The listener must send one of the two messages, because the default of sending
                // cancelMsg is not run.
                listener.onTooManyRedirects(findContainer(view), cancelMsg, continueMsg);
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // Likewise, the listener must send either dontResend or resend.
                listener.onFormResubmission(findContainer(view), dontResend, resend);
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                listener.doUpdateVisitedHistory(findContainer(view), url, isReload);
            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                // The request waits until the listener calls proceed, ignore or cancel on it.
                listener.onReceivedClientCertRequest(findContainer(view), request);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // The handler waits until the listener calls proceed or cancel on it.
                listener.onReceivedHttpAuthRequest(findContainer(view), handler, host, realm);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                // Returning true means the WebView does not handle the key event itself.
                return listener.shouldOverrideKeyEvent(findContainer(view), event);
            }

            @Override
            public void onUnhandledKeyEvent(WebView view, KeyEvent event) {
                listener.onUnhandledKeyEvent(findContainer(view), event);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                listener.onScaleChanged(findContainer(view), oldScale, newScale);
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                listener.onReceivedLoginRequest(findContainer(view), realm, account, args);
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                // Returning false lets the system end the app once the render process is gone.
                // Returning true means the listener has handled it.
                return listener.onRenderProcessGone(findContainer(view), detail);
            }

            @Override
            public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
                // The listener must answer through callback, for example with showInterstitial,
                // backToSafety or proceed.
                listener.onSafeBrowsingHit(findContainer(view), request, threatType, callback);
            }
        };
    }

}
