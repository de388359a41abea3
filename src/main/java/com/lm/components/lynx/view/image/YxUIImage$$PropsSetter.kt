package com.lm.components.lynx.view.image

import com.bytedance.lynx.tasm.ui.imageloader.`UIImage$$PropsSetter`
import com.zenlafen.tasm.behavior.o
import com.zenlafen.tasm.behavior.ui.LynxBaseUI
import java.lang.reflect.InvocationTargetException

open class `YxUIImage$$PropsSetter` : `UIImage$$PropsSetter`() {
    /**
     * Set custom properties of UI.
     *
     * @param view  the view to be processed
     * @param name  property name
     * @param value property params
     */
    @Throws(IllegalAccessException::class, InvocationTargetException::class)
    override fun a(view: LynxBaseUI, name: String, value: o) {
        // No property is handled here; every name goes to the parent setter. New cases belong
        // before else.
        when (name) {
            else -> {
                // 其他属性，交给 LynxUI 自身来处理
                super.a(view, name, value)
            }
        }
    }
}
