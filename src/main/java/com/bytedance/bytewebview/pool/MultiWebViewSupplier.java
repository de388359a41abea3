package com.bytedance.bytewebview.pool;

import android.content.Context;
import android.webkit.WebView;

/**
 * Hands out WebViews by type; a type needs a registered supplier, and obtain may return null, so
 * callers check it.
 */
public interface MultiWebViewSupplier {
    /**
     * register webview.
     * @param type
     *            type of webview.
     * @param supplier
     *            supplier for the webview.
     * @param cacheSize
     *            cache size.
     * @return
     *            this.
     */
    MultiWebViewSupplier register(String type, WebViewSupplier supplier, int cacheSize);

    /**
     * retrieve a webview instance
     * @param context
     *          context for the webview.
     * @param type
     *            type of webview.
     * @return
     *            the webview,Maybe null.
     */
    WebView obtain(Context context, String type);

    /**
     * reset a webview for reuse
     * @param webView
     *          the webview to reset
     * @param type
     *          type of webview.
     */
    void recycle(String type, WebView webView);
}
