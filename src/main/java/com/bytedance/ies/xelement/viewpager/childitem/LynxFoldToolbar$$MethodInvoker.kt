/*
 * Sends a bridge method call, by name, to the matching LynxFoldToolbar method. scrollIntoView gets
 * no callback, and an unknown name is answered by calling the callback with 3. Any exception is
 * printed and then rethrown as a RuntimeException that holds the method name and the exception's
 * text.
 */
package com.bytedance.ies.xelement.viewpager.childitem

import com.zenlafen.react.bridge.Callback
import com.zenlafen.react.bridge.ReadableMap
import com.zenlafen.tasm.behavior.utils.a_2

class `LynxFoldToolbar$$MethodInvoker` : a_2<LynxFoldToolbar> {
    override fun invoke(ui: LynxFoldToolbar, method: String, params: ReadableMap, callback: Callback) {
        try {
            when (method) {
                "takeScreenshot" -> ui.takeScreenshot(params, callback)
                "boundingClientRect" -> ui.boundingClientRect(params, callback)
                "requestUIInfo" -> ui.requestUIInfo(params, callback)
                "scrollIntoView" -> ui.scrollIntoView(params)
                else -> callback.invoke(3)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw RuntimeException("invokeMethod error: $method\n$e")
        }
    }
}
