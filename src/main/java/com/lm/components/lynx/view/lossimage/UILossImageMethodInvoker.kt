/*
 * Dispatches a method call by name to the UILossImage method of the same name, passing the params.
 * Every case except scrollIntoView also passes the callback. An unrecognised name invokes the
 * callback with 3 and leaves the element untouched. Any Exception thrown by a call is printed,
 * then rethrown as a RuntimeException whose message holds the method name and the exception's
 * text.
 */
package com.lm.components.lynx.view.lossimage

import com.zenlafen.react.bridge.Callback
import com.zenlafen.react.bridge.ReadableMap
import com.zenlafen.tasm.behavior.utils.a_2

open class `UILossImage$$MethodInvoker` : a_2<UILossImage> {

    override fun invoke(ui: UILossImage, method: String, params: ReadableMap, callback: Callback) {
        try {
            when (method) {
                "scrollIntoView" -> {
                    ui.scrollIntoView(params)
                }
                "takeScreenshot" -> {
                    ui.takeScreenshot(params, callback)
                }
                "boundingClientRect" -> {
                    ui.boundingClientRect(params, callback)
                }
                "requestUIInfo" -> {
                    ui.requestUIInfo(params, callback)
                }
                else -> {
                    callback.invoke(3)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw RuntimeException("invokeMethod error: $method\n$e")
        }
    }
}
