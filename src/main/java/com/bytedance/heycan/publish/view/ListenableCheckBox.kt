/*
 * Checkbox that tells an optional listener about each change made through toggle().
 */
package com.bytedance.heycan.publish.view

import android.content.Context
import android.util.AttributeSet
import com.bytedance.heycan.ui.view.checkbox.AnimatedCheckBox

class ListenableCheckBox : AnimatedCheckBox {

    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)

    var onToggle: ((checked: Boolean) -> Unit)? = null

    override fun toggle() {
        super.toggle()
        // This runs after super.toggle(), so isChecked already holds the new state.
        onToggle?.invoke(isChecked)
    }
}
