/*
 * Property setter for LynxRevealInnerLeft with no properties of its own. Its override passes every
 * name and value straight to the inherited UIGroup setter.
 */
package com.lm.components.lynx.view.reveal

import com.zenlafen.tasm.behavior.o
import com.zenlafen.tasm.behavior.ui.LynxBaseUI
import com.zenlafen.tasm.behavior.ui.`UIGroup$$PropsSetter`
import java.lang.reflect.InvocationTargetException

open class `LynxRevealInnerLeft$$PropsSetter` : `UIGroup$$PropsSetter`() {
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun a(
        ui: LynxBaseUI,
        name: String,
        value: o
    ) {
        super.a(ui, name, value)
    }
}
