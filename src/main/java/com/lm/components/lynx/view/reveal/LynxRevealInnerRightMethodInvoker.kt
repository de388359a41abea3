/*
 * Sends a method call, selected by name, to the matching LynxRevealInnerRight method.
 * scrollIntoView takes the params alone, while takeScreenshot, boundingClientRect and
 * requestUIInfo also take the callback. A name outside these four invokes the callback with 3 and
 * skips the element. An Exception thrown during a call is printed and rethrown as a
 * RuntimeException with the method name and the exception's text.
 */
package com.lm.components.lynx.view.reveal

import com.zenlafen.react.bridge.Callback
import com.zenlafen.react.bridge.ReadableMap
import com.zenlafen.tasm.behavior.utils.a_2

open class `LynxRevealInnerRight$$MethodInvoker` : a_2<LynxRevealInnerRight> {

    override fun invoke(ui: LynxRevealInnerRight, method: String, params: ReadableMap, callback: Callback) {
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
