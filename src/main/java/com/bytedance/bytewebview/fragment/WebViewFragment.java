/*
 * Shows a pooled WebView that loads the url from the fragment arguments, with the JavaScript
 * bridge attached. Loading the class runs the guarded bridge registration. onCreate reads the url
 * before onCreateView borrows a WebView from the pool, registers it with JsBridge and loads it.
 * onDestroyView hands that same WebView back under the same pool type.
 */
package com.bytedance.bytewebview.fragment;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.bytedance.bytewebview.jsb.BridgeRegistrar;
import com.bytedance.bytewebview.pool.WebViewPool;
import com.bytedance.sdk.bridge.js.JsBridge;

public class WebViewFragment extends Fragment {
    static {
        BridgeRegistrar.register();
    }

    WebView webView;
    private String url;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = WebViewPool.getInstance().obtain(getActivity(), WebViewPool.TYPE_INNER_WEBVIEW);
        JsBridge.registerWebView(webView, null, null);
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging is turned on only for debuggable apps on KitKat and later.
            if (0 != (getActivity().getApplication().getApplicationInfo().flags &
                    ApplicationInfo.FLAG_DEBUGGABLE)) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        webView.loadUrl(url);
        return webView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        WebViewPool.getInstance().recycle(WebViewPool.TYPE_INNER_WEBVIEW, webView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrlArgument();
    }

    private void loadUrlArgument() {
        // getArguments() must not be null here, and a missing url key leaves url null.
        url = getArguments().getString("url", null);
    }
}
