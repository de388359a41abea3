/*
 * Dispatches a method name to the same-named call on LynxRevealInnerTop. Only scrollIntoView omits
 * the callback; the other three known methods pass it along with the params. An unknown name
 * invokes the callback with 3 and leaves the element unchanged. Exceptions from a call are printed
 * and rethrown as a RuntimeException whose message has the method name and the exception's text.
 */
package com.lm.components.lynx.view.reveal

import com.zenlafen.react.bridge.Callback
import com.zenlafen.react.bridge.ReadableMap
import com.zenlafen.tasm.behavior.utils.a_2

open class `LynxRevealInnerTop$$MethodInvoker` : a_2<LynxRevealInnerTop> {

    override fun invoke(ui: LynxRevealInnerTop, method: String, params: ReadableMap, callback: Callback) {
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
