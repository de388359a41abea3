/*
 * Default factory: builds an InnerWebView that matches its parent in both width and height. When
 * the view has stat info, it records there whether the view was built ahead of use.
 */
package com.bytedance.bytewebview.pool;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bytedance.bytewebview.InnerWebView;
import com.bytedance.bytewebview.monitor.StatInfo;

public class DefaultWebViewSupplier implements WebViewSupplier {

    @Override
    public WebView create(Context context, boolean isPreload) {
        ViewGroup.LayoutParams layoutParams =
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        InnerWebView inner = InnerWebView.newInstance(context);
        inner.setLayoutParams(layoutParams);
        StatInfo statInfo = inner.getStatInfo();
        if (statInfo != null) {
            statInfo.preload = isPreload;
        }
        return inner;
    }
}
