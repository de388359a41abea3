/*
 * Routes method calls that arrive by name to the matching UIList2Hooker methods, including
 * scrollToPosition and getVisibleCells. getVisibleCells receives only the callback and
 * scrollIntoView only params. An unknown name answers callback.invoke(3).
 */
package com.lm.components.lynx.view.list

import com.zenlafen.react.bridge.Callback
import com.zenlafen.react.bridge.ReadableMap
import com.zenlafen.tasm.behavior.utils.a_2

open class `UIList2Hooker$$MethodInvoker` : a_2<UIList2Hooker> {
    override fun invoke(ui: UIList2Hooker, method: String, params: ReadableMap, callback: Callback) {
        try {
            when (method) {
                "boundingClientRect" -> ui.boundingClientRect(params, callback)
                "scrollToPosition" -> ui.scrollToPosition(params, callback)
                "takeScreenshot" -> ui.takeScreenshot(params, callback)
                "getVisibleCells" -> ui.getVisibleCells(callback)
                "requestUIInfo" -> ui.requestUIInfo(params, callback)
                "scrollIntoView" -> ui.scrollIntoView(params)
                else -> callback.invoke(3)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            // A failure is printed, then rethrown unchecked with the method name in the message.
            throw RuntimeException("invokeMethod error: " + method + "\n" + e.toString())
        }
    }
}
