/*
 * Native module, named by NAME, whose call method is the entry point for template bridge calls. It
 * reads the container ID from the params and lets the optional debug tool record the call and wrap
 * the callback. It then checks the method name and ID and packs everything into a BridgeInvocation
 * for LynxBridgeManager.dispatch to route.
 */
package com.lm.components.lynx.bridge

import android.content.Context
import android.text.TextUtils
import com.lm.components.lynx.LynxRuntimeInitializer
import com.lm.components.lynx.behavior.LynxLog
import com.zenlafen.jsbridge.LynxMethod
import com.zenlafen.jsbridge.LynxModule
import com.zenlafen.react.bridge.Callback
import com.zenlafen.react.bridge.ReadableMap

internal class LynxModuleBridge(context: Context) : LynxModule(context) {

    companion object {
        const val NAME = "bridge"
        const val TAG = "LynxModuleBridge"
    }

    @LynxMethod
    fun call(func: String, params: ReadableMap, callback: Callback) {
        LynxLog.debug(TAG, "call: func: $func")
        val containerId = params.getString("containerID")
        var jsCallback = callback
        // Recording and wrapping run before validation, so a call with an ID but an empty func is
        // still recorded. When the debug tool is absent or returns null, the original callback is
        // kept.
        if (containerId != null) {
            LynxRuntimeInitializer.debugTool?.recordJsbEvent(containerId, func, params)
            jsCallback = LynxRuntimeInitializer.debugTool?.wrapCallback(containerId, func, jsCallback) ?: jsCallback
        }
        // An empty string ID is rejected here as well as a missing one, with code -3.
        if (TextUtils.isEmpty(func) || TextUtils.isEmpty(containerId)) {
            LynxLog.error(TAG, "dispatcher: failed, methodName[$func] or containerID[$containerId]is empty", null)
            LynxBridgeManager.callbackFail(jsCallback, -3)
            return
        }

        LynxBridgeManager.dispatch(BridgeInvocation(func, containerId, params, jsCallback))
    }
}
