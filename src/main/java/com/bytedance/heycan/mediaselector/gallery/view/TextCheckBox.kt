/*
 * Acts as a small round toggle whose checked state mirrors its selected state. A click passes the
 * target state to an optional listener and flips both flags only when there is no listener or the
 * listener returns true. Size comes from the layout params, with 18dp standing in for MATCH_PARENT
 * or WRAP_CONTENT. After the first layout the corners become a circle, and a TouchDelegate on
 * touchDelegateView or the parent widens the tap area by 20dp on every side.
 */
package com.bytedance.heycan.mediaselector.gallery.view

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.TouchDelegate
import android.view.View
import com.bytedance.heycan.ui.dp
import com.google.android.material.button.MaterialButton

class TextCheckBox(context: Context, attributeSet: AttributeSet?) :
    MaterialButton(context, attributeSet) {

    var touchDelegateView: View? = null
    private var checkStateListener: ((target: Boolean) -> Boolean)? = null

    /**
     * Reports the selected flag, so in the click handler the old checked value and the old
     * selected value are the same.
     */
    override fun isChecked(): Boolean {
        return super.isSelected()
    }

    init {
        cornerRadius = dp(9f)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        isCheckable = true
        setOnClickListener {
            val oldCheckedState = isChecked
            val oldSelectState = isSelected
            val listener = checkStateListener
            // The listener may veto the change by returning false, which leaves both flags
            // untouched.
            if (listener == null || listener.invoke(!oldSelectState)) {
                isChecked = !oldCheckedState
                isSelected = !oldSelectState
            }
        }
        // Posted so that layoutParams, parent and the hit rect are set before they are read.
        post {
            ((if (layoutParams.width < 0) {
                dp(18f)
            } else {
                layoutParams.width
            }) / 2).let {
                // Half the width rounds the button into a circle, for example 18dp wide gives a
                // 9dp radius.
                cornerRadius = it
            }
            // 增加点击热区
            val r = Rect()
            getHitRect(r)
            r.left -= dp(20f)
            r.top -= dp(20f)
            r.right += dp(20f)
            r.bottom += dp(20f)
            (touchDelegateView ?: (parent as View)).touchDelegate =
                TouchDelegate(r, this@TextCheckBox)
        }
    }

    /**
     * Skips super and ignores the specs. Negative params (MATCH_PARENT is -1, WRAP_CONTENT is -2)
     * both fall back to 18dp.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            if (layoutParams.width < 0) {
                dp(18f)
            } else {
                layoutParams.width
            },
            if (layoutParams.height < 0) {
                dp(18f)
            } else {
                layoutParams.height
            }
        )
    }

    fun setOnCheckStateChangedListener(listener: ((target: Boolean) -> Boolean)?) {
        checkStateListener = listener
    }
}
