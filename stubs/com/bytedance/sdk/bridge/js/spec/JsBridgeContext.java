// Stand-in for the bridge SDK's context of one JS call: the web view and url the call came from,
// and sendResult, which answers the page's callback id through
// window.__bridgeCallback(callbackId, {code, data, msg}).
package com.bytedance.sdk.bridge.js.spec;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import com.bytedance.sdk.bridge.js.webview.JsWebView;
import com.bytedance.sdk.bridge.model.BridgeHost;
import com.bytedance.sdk.bridge.model.BridgeResult;

import org.json.JSONException;
import org.json.JSONObject;

public class JsBridgeContext implements BridgeHost {
    private final WebView webView;
    private final JsWebView jsWebView;
    private final String url;
    private final String callbackId;

    public JsBridgeContext(WebView webView, JsWebView jsWebView, String url, String callbackId) {
        this.webView = webView;
        this.jsWebView = jsWebView;
        this.url = url;
        this.callbackId = callbackId;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }

    public JsWebView getJsWebView() {
        return jsWebView;
    }

    public String getUrl() {
        return url;
    }

    public String getCallbackId() {
        return callbackId;
    }

    @Override
    public Activity getActivity() {
        Context context = webView == null ? null : webView.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    @Override
    public void sendResult(BridgeResult result) {
        JSONObject answer = new JSONObject();
        try {
            answer.put("code", result.getCode());
            answer.put("data", result.getData() == null ? new JSONObject() : result.getData());
            answer.put("msg", result.getMessage() == null ? "" : result.getMessage());
        } catch (JSONException ignored) {
        }
        final String script = "window.__bridgeCallback && window.__bridgeCallback("
                + JSONObject.quote(callbackId == null ? "" : callbackId) + "," + answer + ")";
        Runnable send = () -> {
            if (jsWebView != null) {
                jsWebView.evaluateJavascript(script, null);
            } else if (webView != null) {
                webView.evaluateJavascript(script, null);
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            send.run();
        } else {
            new Handler(Looper.getMainLooper()).post(send);
        }
    }
}
