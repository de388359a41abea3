/*
 * Custom text field that calls an optional listener each time a key event reaches it before the
 * input method handles it.
 */
package com.bytedance.heycan.publish.view

import android.content.Context
import android.util.AttributeSet
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText

class KeyboardListenEditText : AppCompatEditText {

    constructor(context: Context, attributeSet: AttributeSet?) : super(
        context, attributeSet
    )

    var onKeyPreImeListener: (() -> Unit)? = null

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent?): Boolean {
        // The listener gets no key code or action, so it runs for every key and for both the down
        // and up events, before the normal pre-IME handling.
        onKeyPreImeListener?.invoke()
        return super.onKeyPreIme(keyCode, event)
    }
}
