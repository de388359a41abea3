/*
 * Routes a named method call to LynxRevealInnerBottom: scrollIntoView receives only the params,
 * while takeScreenshot, boundingClientRect and requestUIInfo also receive the callback. Any other
 * name invokes the callback with 3 and makes no call on the element. An Exception raised inside a
 * call is printed and rethrown as a RuntimeException carrying the method name and the exception's
 * text.
 */
package com.lm.components.lynx.view.reveal

import com.zenlafen.react.bridge.Callback
import com.zenlafen.react.bridge.ReadableMap
import com.zenlafen.tasm.behavior.utils.a_2

open class `LynxRevealInnerBottom$$MethodInvoker` : a_2<LynxRevealInnerBottom> {

    override fun invoke(ui: LynxRevealInnerBottom, method: String, params: ReadableMap, callback: Callback) {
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
