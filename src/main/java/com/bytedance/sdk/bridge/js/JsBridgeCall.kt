/*
 * Adapts a JsBridgeContext to AbsBridgeContext. The parent gets a JsWebViewAdapter over the
 * context's jsWebView, while getWebView returns the context's separate webView property.
 */
package com.bytedance.sdk.bridge.js

import android.webkit.WebView
import com.bytedance.sdk.bridge.js.spec.JsBridgeContext
import com.bytedance.sdk.bridge.model.BridgeResult
import com.bytedance.sdk.bytebridge.base.model.ParamInfo
import com.bytedance.sdk.bytebridge.web.context.AbsBridgeContext
import com.bytedance.sdk.bytebridge.base.model.BridgeInfo

class JsBridgeCall(info: BridgeInfo, private val bridgeContext: JsBridgeContext) : AbsBridgeContext(info, JsWebViewAdapter(bridgeContext.jsWebView)) {

    override fun sendResult(result: ParamInfo) {
        // Each ParamInfo result is turned into a BridgeResult through convertSyncResult before the
        // context sends it.
        bridgeContext.sendResult(BridgeResult.convertSyncResult(result))
    }

    override fun getWebView(): WebView {
        return bridgeContext.webView
    }
}
