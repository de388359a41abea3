/*
 * Routes method calls that arrive by name to the matching YxUIImage methods, passing on params and
 * the callback, except scrollIntoView, which gets params only. An unknown name answers
 * callback.invoke(3) instead of failing.
 */
package com.lm.components.lynx.view.image

import com.zenlafen.react.bridge.Callback
import com.zenlafen.react.bridge.ReadableMap
import com.zenlafen.tasm.behavior.utils.a_2

open class `YxUIImage$$MethodInvoker` : a_2<YxUIImage> {
    override fun invoke(ui: YxUIImage, method: String, params: ReadableMap, callback: Callback) {
        try {
            when (method) {
                "boundingClientRect" -> ui.boundingClientRect(params, callback)
                "takeScreenshot" -> ui.takeScreenshot(params, callback)
                "requestUIInfo" -> ui.requestUIInfo(params, callback)
                "scrollIntoView" -> ui.scrollIntoView(params)
                else -> callback.invoke(3)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A failure inside a dispatched method is printed, then rethrown unchecked with the
            // method name and the original exception text in the message.
            throw RuntimeException("invokeMethod error: " + method + "\n" + e.toString())
        }
    }
}
