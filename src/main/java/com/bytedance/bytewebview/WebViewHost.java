/*
 * The static block registers the JS bridges once, when the class loads and before any host exists.
 * Each host builds its InnerWebView in the constructor, fills itself with it and wraps its
 * settings. Load, pause, resume and navigation calls pass straight through. setWebViewClient
 * converts the listener through WebViewClientAdapter. setWebChromeClient builds an anonymous
 * WebChromeClient whose overrides forward to the ChromeClientListener, passing this host in place
 * of the WebView. It implements ParentWebContainer without overriding any hook, so each hook keeps
 * its default.
 */
package com.bytedance.bytewebview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.bytedance.bytewebview.jsb.BridgeRegistrar;
import com.bytedance.bytewebview.util.WebViewClientAdapter;

/**
 * The container of one InnerWebView: it holds the view, passes load and lifecycle calls on, and
 * adapts the listeners to the WebView's clients, handing itself to each callback.
 */
public class WebViewHost extends FrameLayout implements ParentWebContainer {
    static {
        // Runs once per class loader, during class initialization.
        BridgeRegistrar.register();
    }

    private final InnerWebView webView;
    private final WebSettingsWrapper settings;

    public WebViewHost(Context context) {
        this(context, null);
    }

    public WebViewHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = InnerWebView.newInstance(context);
        // MATCH_PARENT in both directions makes the WebView fill the host.
        addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // One wrapper per host, around the WebView's settings object; getSettings returns this
        // same wrapper.
        settings = new WebSettingsWrapper(webView.getSettings());
    }

    public WebView getWebView() {
        return webView;
    }

    public WebSettingsWrapper getSettings() {
        return settings;
    }

    public void loadUrl(String url) {
        webView.loadUrl(url);
    }

    public void onPause() {
        webView.onPause();
    }

    public void onResume() {
        webView.onResume();
    }

    public boolean canGoBack() {
        return webView.canGoBack();
    }

    public void goBack() {
        webView.goBack();
    }

    public void destroy() {
        // Detached from the hierarchy first, then destroyed; the WebView cannot be used after
        // destroy.
        removeView(webView);
        webView.destroy();
    }

    public void setWebViewClient(WebViewClientListener listener) {
        // Replaces any client set earlier.
        webView.setWebViewClient(WebViewClientAdapter.createClient(listener));
    }

    public void setWebChromeClient(final ChromeClientListener listener) {
        // Captured so the inner class hands listeners the host, not the raw WebView.
        final WebViewHost host = this;
        // Each call builds a new client that replaces the previous one. A null listener makes
        // every callback throw NullPointerException.
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // The returned value tells the WebView whether the listener handles the dialog; if
                // it does, it must confirm or cancel the result.
                return listener.onJsAlert(host, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return listener.onJsConfirm(host, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                return listener.onJsPrompt(host, url, message, defaultValue, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                return listener.onJsBeforeUnload(host, url, message, result);
            }

            @Override
            public void onRequestFocus(WebView view) {
                listener.onRequestFocus(host);
            }

            @Override
            public void onCloseWindow(WebView window) {
                listener.onCloseWindow(host);
            }

            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Returning true means the listener will send resultMsg with the new WebView.
                return listener.onCreateWindow(host, isDialog, isUserGesture, resultMsg);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                listener.onProgressChanged(host, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                listener.onReceivedTitle(host, title);
            }

            @Override
            public void onReceivedIcon(WebView view, Bitmap icon) {
                listener.onReceivedIcon(host, icon);
            }

            @Override
            public void onShowCustomView(View view, final CustomViewCallback callback) {
                listener.onShowCustomView(view, new ChromeClientListener.CustomViewCallback() {
                });
            }

            @Override
            public void onHideCustomView() {
                listener.onHideCustomView();
            }

            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Passed on unchanged; the listener must grant or deny the request.
                listener.onPermissionRequest(request);
            }

            @Override
            public void onPermissionRequestCanceled(PermissionRequest request) {
                listener.onPermissionRequestCanceled(request);
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Origin and callback are passed on unchanged, without the host.
                listener.onGeolocationPermissionsShowPrompt(origin, callback);
            }

            @Override
            public void onGeolocationPermissionsHidePrompt() {
                listener.onGeolocationPermissionsHidePrompt();
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                return listener.onShowFileChooser(host, filePathCallback, null);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Console messages reach the listener without the host.
                return listener.onConsoleMessage(consoleMessage);
            }
        });
    }
}
