/*
 * Handles no keys of its own: each property key and value goes unchanged to the UIGroup props
 * setter.
 */
package com.bytedance.ies.xelement.viewpager.childitem

import com.zenlafen.tasm.behavior.o
import com.zenlafen.tasm.behavior.ui.LynxBaseUI
import com.zenlafen.tasm.behavior.ui.`UIGroup$$PropsSetter`

class `LynxFoldToolbar$$PropsSetter` : `UIGroup$$PropsSetter`() {
    override fun a(ui: LynxBaseUI, key: String, value: o) {
        super.a(ui, key, value)
    }
}
