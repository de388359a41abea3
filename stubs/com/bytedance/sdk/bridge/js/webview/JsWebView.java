// Stand-in for the bridge SDK's web view abstraction: what the bridge needs of a page's view.
package com.bytedance.sdk.bridge.js.webview;

import android.app.Activity;
import android.webkit.ValueCallback;

public interface JsWebView {
    void evaluateJavascript(String script, ValueCallback<String> callback);

    Activity getActivity();

    String getUrl();

    void loadUrl(String url);
}
