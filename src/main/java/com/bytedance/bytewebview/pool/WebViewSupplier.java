/*
 * Builds a WebView on a context and is told whether it is a preload.
 */
package com.bytedance.bytewebview.pool;

import android.content.Context;
import android.webkit.WebView;

public interface WebViewSupplier {
    WebView create(Context context, boolean isPreload);
}
