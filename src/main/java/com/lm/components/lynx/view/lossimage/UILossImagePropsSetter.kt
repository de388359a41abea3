/*
 * Property setter for UILossImage that adds no properties of its own. Its override hands each name
 * and value unchanged to the inherited image setter, so every property is handled there.
 */
package com.lm.components.lynx.view.lossimage

import com.bytedance.lynx.tasm.ui.imageloader.`UIImage$$PropsSetter`
import com.zenlafen.tasm.behavior.o
import com.zenlafen.tasm.behavior.ui.LynxBaseUI
import java.lang.reflect.InvocationTargetException

open class `UILossImage$$PropsSetter` : `UIImage$$PropsSetter`() {
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun a(
        ui: LynxBaseUI,
        name: String,
        value: o
    ) {
        super.a(ui, name, value)
    }
}
