/*
 * Maps a method name to the call of the same name on LynxRevealInnerLeft. scrollIntoView gets only
 * the params; the other three known names also get the callback. An unknown name invokes the
 * callback with 3 and leaves the element alone. Any Exception from a call is printed, then
 * rethrown as a RuntimeException naming the method and including the exception's text.
 */
package com.lm.components.lynx.view.reveal

import com.zenlafen.react.bridge.Callback
import com.zenlafen.react.bridge.ReadableMap
import com.zenlafen.tasm.behavior.utils.a_2

open class `LynxRevealInnerLeft$$MethodInvoker` : a_2<LynxRevealInnerLeft> {

    override fun invoke(ui: LynxRevealInnerLeft, method: String, params: ReadableMap, callback: Callback) {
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
