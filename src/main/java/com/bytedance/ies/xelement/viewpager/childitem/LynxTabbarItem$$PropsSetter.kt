/*
 * Handles the select key for a LynxTabbarItem and passes every other key to the UIGroup props
 * setter. The unchecked cast throws ClassCastException when ui is some other type.
 */
package com.bytedance.ies.xelement.viewpager.childitem

import com.zenlafen.tasm.behavior.o
import com.zenlafen.tasm.behavior.ui.LynxBaseUI
import com.zenlafen.tasm.behavior.ui.`UIGroup$$PropsSetter`

class `LynxTabbarItem$$PropsSetter` : `UIGroup$$PropsSetter`() {
    override fun a(ui: LynxBaseUI, key: String, value: o) {
        val item = ui as LynxTabbarItem
        when (key) {
            "select" -> {
                // The Boolean comes from value.a(key, false), and setSelect ignores it when it
                // equals the current selection.
                item.setSelect(value.a(key, false))
            }
            else -> super.a(ui, key, value)
        }
    }
}
