package com.lm.components.lynx.view.list

import com.zenlafen.tasm.behavior.o
import com.zenlafen.tasm.behavior.ui.LynxBaseUI
import com.zenlafen.tasm.behavior.ui.list.`UIList$$PropsSetter`
import java.lang.reflect.InvocationTargetException

open class `UIList2Hooker$$PropsSetter` : `UIList$$PropsSetter`() {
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
