/*
 * Dispatches a script method call on a LynxLottieView by name, covering the element's own control
 * methods plus requestUIInfo, scrollIntoView and boundingClientRect. An unknown name answers the
 * callback with code 3 and does nothing else. Any exception from a method is printed and rethrown
 * as a RuntimeException that names the method.
 */
package com.bytedance.ies.xelement

import com.zenlafen.react.bridge.Callback
import com.zenlafen.react.bridge.ReadableMap

class `LynxLottieView$$MethodInvoker`: com.zenlafen.tasm.behavior.utils.a_2<LynxLottieView> {

    override fun invoke(ui: LynxLottieView, method: String, params: ReadableMap, callback: Callback) {
        try {
            when (method) {
                "requestUIInfo" -> ui.requestUIInfo(params, callback)
                "scrollIntoView" -> ui.scrollIntoView(params)
                "boundingClientRect" -> ui.boundingClientRect(params, callback)
                "play" -> ui.play(params, callback)
                "pause" -> ui.pause(params, callback)
                "resume" -> ui.resume(params, callback)
                "stop" -> ui.stop(params, callback)
                "getDuration" -> ui.getDuration(params, callback)
                "isAnimating" -> ui.isAnimating(params, callback)
                "listenAnimationUpdate" -> ui.listenAnimationUpdate(params, callback)
            else -> callback.invoke(3)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw java.lang.RuntimeException("invokeMethod error: $method\n$e")
        }
    }
}
