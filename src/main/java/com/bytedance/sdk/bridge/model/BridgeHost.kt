package com.bytedance.sdk.bridge.model

import android.app.Activity
import android.webkit.WebView

/**
 * Implementations must supply a non-null webView; activity is null when the view is not in one.
 * Results go back through sendResult.
 */
interface BridgeHost {
    val webView: WebView

    val activity: Activity?

    fun sendResult(result: BridgeResult)
}
