// Stand-in for the byte-bridge SDK's context of one web call: the bridge info and the view it
// came from; subclasses send the result and give the WebView.
package com.bytedance.sdk.bytebridge.web.context;

import android.webkit.WebView;

import com.bytedance.sdk.bytebridge.base.model.BridgeInfo;
import com.bytedance.sdk.bytebridge.base.model.ParamInfo;

public abstract class AbsBridgeContext {
    protected final BridgeInfo info;
    protected final IWebView iWebView;

    protected AbsBridgeContext(BridgeInfo info, IWebView iWebView) {
        this.info = info;
        this.iWebView = iWebView;
    }

    public abstract void sendResult(ParamInfo result);

    public abstract WebView getWebView();
}
