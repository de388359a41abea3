/*
 * Applies one named prop to a LynxLottieView, the single-prop counterpart of dispatchProperties.
 * Each known name goes to its setter with the same literal values dispatchProperties uses for
 * nulls, such as -1 for 'repetcount' and 6 for 'rate', while unknown names go to the parent
 * setter. Any failure is rethrown as a RuntimeException that names the prop.
 */
package com.bytedance.ies.xelement

import com.zenlafen.tasm.behavior.ui.LynxBaseUI
import com.zenlafen.tasm.behavior.ui.`LynxUI$$PropsSetter`

class `LynxLottieView$$PropsSetter`: `LynxUI$$PropsSetter`() {
    override fun a(ui: LynxBaseUI, name: String?, value: com.zenlafen.tasm.behavior.n) {
        // The cast runs before the try block, so passing any other UI throws a ClassCastException
        // that is not wrapped.
        ui as LynxLottieView
        try {
            when (name) {
                "src" -> ui.setSrc(value.c(name))
                "src-format" -> ui.setSrcFormat(value.c(name))
                "src-polyfill" -> ui.setSrcPolyfill(value.c(name))
                "playstatus" -> ui.setPlayStatus(value.c(name))
                "loop" -> ui.setLoop(value.a(name,  false))
                "json" -> ui.setJson(value.c(name))
                "autoplay" -> ui.setAutoPlay(value.a(name,  true))
                "speed" -> ui.setSpeed(value.a(name,  0f))
                "progress" -> ui.setProgress(value.a(name,  0f))
                "objectfit" -> ui.setObjectFit(value.c(name))
                "keeplastframe" -> ui.setKeepLastFrame(value.a(name,  true))
                "repetcount" -> ui.setRepeat(value.a(name,  -1))
                "start-frame" -> ui.setStartFrame2(value.a(name,  0))
                "end-frame" -> ui.setEndFrame2(value.a(name,  -1))
                "repeat-count" -> ui.setRepeatCount(value.a(name,  0))
                "rate" -> ui.setUpdateRate(value.a(name,  6))
                "update-rate" -> ui.setUpdateRate2(value.a(name,  6))
                "auto-reverse" -> ui.setReverseMode(value.a(name,  false))
                "startframe" -> ui.setStartFrame(value.a(name,  0))
                "endframe" -> ui.setEndFrame(value.a(name,  -1))
                else -> super.a(ui, name, value)
            }
        } catch (e: Exception) {
            throw java.lang.RuntimeException("setProperty error: $name\n$e")
        }
    }
}
