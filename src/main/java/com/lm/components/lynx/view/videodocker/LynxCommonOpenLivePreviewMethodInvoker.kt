/*
 * Dispatches a UI method call by name in two steps: the name is first mapped to an index, and the
 * index then selects the call on the view. play and stop reach the element directly, while the
 * other four names go to inherited methods that take the params and/or the callback. An unknown
 * name invokes the callback with 3 and runs nothing. An exception thrown by any call is printed
 * and rethrown as a RuntimeException carrying the method name.
 */
package com.lm.components.lynx.view.videodocker

import com.zenlafen.react.bridge.Callback
import com.zenlafen.react.bridge.ReadableMap
import com.zenlafen.tasm.behavior.utils.a_2

class `LynxCommonOpenLivePreview$$MethodInvoker` : a_2<LynxCommonOpenLivePreview> {
    override fun invoke(
        view: LynxCommonOpenLivePreview,
        method: String,
        params: ReadableMap,
        callback: Callback
    ) {

        val methodId = when(method) {
            "play" -> 0
            "stop" -> 1
            "takeScreenshot" -> 2
            "boundingClientRect" -> 3
            "requestUIInfo" -> 4
            "scrollIntoView" -> 5
            else -> -1
        }

        try {
            when(methodId) {
                0 -> view.play()
                1 -> view.stop()
                2 -> view.takeScreenshot(params, callback)
                3 -> view.boundingClientRect(params, callback)
                4 -> view.requestUIInfo(params, callback)
                5 -> view.scrollIntoView(params)
                else -> callback.invoke(3) // unknown method
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw RuntimeException("invokeMethod error: $method\n$e")
        }
    }
}
