// Stand-in for the byte-bridge SDK's web view abstraction.
package com.bytedance.sdk.bytebridge.web.context;

import android.app.Activity;
import android.webkit.ValueCallback;

public interface IWebView {
    void evaluateJavascript(String script, ValueCallback<String> callback);

    Activity getActivity();

    String getUrl();

    void loadUrl(String url);
}
