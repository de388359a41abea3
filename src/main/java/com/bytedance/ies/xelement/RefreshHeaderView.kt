/*
 * Provides a RelativeLayout that implements f and hosts centered child views, in the same way as
 * RefreshFooterView. Every callback of f has an empty body or returns a constant, so offsets,
 * drags, state changes and colors have no effect. getView returns the layout itself, so whatever
 * was added through addHeaderView is what gets shown.
 */
package com.bytedance.ies.xelement

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import com.zenlafen.c.a.a.f
import com.zenlafen.c.a.a.h
import com.zenlafen.c.a.a.i
import com.zenlafen.c.a.b.b_2
import com.zenlafen.c.a.b.c_2

class RefreshHeaderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr), f {
    /**
     * Only the unused warning is suppressed; the method still adds the view at full width and
     * wrapped height, centered, and repeated calls stack more children.
     */
    @Suppress("unused")
    fun addHeaderView(refreshHeaderView: View) {
        val layoutParam = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
        layoutParam.addRule(CENTER_IN_PARENT)
        this.addView(refreshHeaderView, layoutParam)
    }

    override fun a(percent: Float, offset: Int, extendSpace: Int) {}

    override fun a(kernel: h, offset: Int, extendSpace: Int) {}

    override fun b(refreshLayout: i, offset: Int, extendSpace: Int) {}

    /**
     * Returns 0 for every call, whether isSuccess is true or false.
     */
    override fun a(refreshLayout: i, isSuccess: Boolean) = 0

    override fun a(): Boolean = false

    override fun a(refreshLayout: i, offset: Int, extendSpace: Int) {}

    override fun getSpinnerStyle(): c_2 = c_2.a

    override fun getView(): View = this

    override fun a(isDragging: Boolean, percent: Float, offset: Int, extendSpace: Int, maxExtendSpace: Int) {}

    override fun a(refreshLayout: i, oldState: b_2, newState: b_2) {}

    override fun setPrimaryColors(vararg colors: Int) {}

}
