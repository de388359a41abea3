/*
 * Routes the "room" prop to setRoom with the string read by value.c(key), and passes every other
 * key to the UISimpleView setter so that base props still apply.
 */
package com.lm.components.lynx.view.videodocker

import com.zenlafen.tasm.behavior.o
import com.zenlafen.tasm.behavior.ui.LynxBaseUI
import com.zenlafen.tasm.behavior.ui.view.`UISimpleView$$PropsSetter`

class `LynxCommonOpenLivePreview$$PropsSetter` : `UISimpleView$$PropsSetter`() {
    override fun a(ui: LynxBaseUI, key: String, value: o) {
        // The unchecked cast throws ClassCastException if this setter is given any UI other than
        // LynxCommonOpenLivePreview.
        val view = ui as LynxCommonOpenLivePreview

        when(key) {
            "room" -> view.setRoom(value.c(key))
            else -> super.a(ui, key, value)
        }
    }
}
