/*
 * Dispatches UI method calls for LynxCommonVideo by name, mapping each name to an index from 0 to
 * 8 and then calling the matching method. play, pause, stop and replay take no arguments, seek
 * receives the params map, and the last four names go to inherited methods that take the params
 * and/or the callback. An unknown name invokes the callback with 3. Any exception is printed and
 * rethrown as a RuntimeException naming the method.
 */
package com.lm.components.lynx.view.videodocker

import com.zenlafen.react.bridge.Callback
import com.zenlafen.react.bridge.ReadableMap
import com.zenlafen.tasm.behavior.utils.a_2

class `LynxCommonVideo$$MethodInvoker` : a_2<LynxCommonVideo> {
    override fun invoke(view: LynxCommonVideo, method: String, params: ReadableMap, callback: Callback) {
        val methodId = when(method) {
            "play" -> 0
            "pause" -> 1
            "stop" -> 2
            "replay" -> 3
            "seek" -> 4
            "takeScreenshot" -> 5
            "boundingClientRect" -> 6
            "requestUIInfo" -> 7
            "scrollIntoView" -> 8
            else -> -1
        }

        try {
            when(methodId) {
                0 -> view.play()
                1 -> view.pause()
                2 -> view.stop()
                3 -> view.replay()
                4 -> view.seek(params)
                5 -> view.takeScreenshot(params, callback)
                6 -> view.boundingClientRect(params, callback)
                7 -> view.requestUIInfo(params, callback)
                8 -> view.scrollIntoView(params)
                else -> callback.invoke(3) // unknown method
            }
        } catch (e: Exception) {
            e.printStackTrace()
            throw RuntimeException("invokeMethod error: $method\n$e")
        }
    }
}
