/*
 * Wraps one lazily built supplier for the whole app: the first obtain creates it with the inner
 * WebView type registered, and recycle gives views back to it.
 */
package com.bytedance.bytewebview.pool;

import android.content.Context;
import android.webkit.WebView;

/**
 * The app-wide pool of prebuilt InnerWebViews, type "ByteWebView_InnerWebView"; it is set up on
 * the application context at the first obtain.
 */
public class WebViewPool {
    public static final String TYPE_INNER_WEBVIEW = "ByteWebView_InnerWebView";
    private static final WebViewPool INSTANCE = new WebViewPool();
    private MultiWebViewSupplier supplier;

    public static WebViewPool getInstance() {
        return INSTANCE;
    }

    /**
     * Synchronized so that concurrent first calls build only one supplier; it keeps the
     * application context rather than the caller's, and later contexts do not replace it.
     */
    private synchronized MultiWebViewSupplier supplier(Context context) {
        if (supplier == null) {
            supplier = new DefaultMultiWebViewSupplier(context.getApplicationContext())
                    .register(TYPE_INNER_WEBVIEW, new DefaultWebViewSupplier(), 1);
        }
        return supplier;
    }

    public WebView obtain(Context context, String type) {
        return supplier(context).obtain(context, type);
    }

    /**
     * Before the first obtain there is no supplier, so nothing is done with the view.
     */
    public void recycle(String type, WebView webView) {
        if (supplier != null) {
            supplier.recycle(type, webView);
        }
    }
}
