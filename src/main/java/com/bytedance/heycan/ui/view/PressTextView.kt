/*
 * A text view with the same press effect as PressRelativeLayout, built on AppCompatTextView. Its
 * flags isDarkBackground and isScale come from XML once, in the constructor. onTouchEvent calls
 * ViewPressAnimator.scaleDown on touch down and scaleUp on touch up or cancel. Both calls are
 * gated on isEnabled and enablePressEffect. The text view touch handling still runs for every
 * event.
 */
package com.bytedance.heycan.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.bytedance.heycan.R

// 具有点击缩放效果的TextView.
open class PressTextView constructor(context: Context, attrs: AttributeSet?)
    : AppCompatTextView(context, attrs) {

    // 是否为深色背景.
    private var darkBackground = false

    // 是否有缩放效果.
    private var scale = false

    /////////////////////////////////////////////////////////////////////////////////////////
    // 初始化
    /////////////////////////////////////////////////////////////////////////////////////////
    init {
        // A null attrs, as when the view is created in code, leaves both flags at false.
        attrs?.let { attr ->
            context.obtainStyledAttributes(attr, intArrayOf(R.attr.isDarkBackground, R.attr.isScale)).apply {
                // Index 0 matches isDarkBackground and index 1 matches isScale, following the
                // array order.
                darkBackground = getBoolean(0, false)
                scale = getBoolean(1, false)
                // The values are read before recycle, because the array is invalid after it.
                recycle()
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////////////////////
    // 对外接口
    /////////////////////////////////////////////////////////////////////////////////////////
    // 按下效果是否生效.
    var enablePressEffect: Boolean = true

    /////////////////////////////////////////////////////////////////////////////////////////
    // 重写方法
    /////////////////////////////////////////////////////////////////////////////////////////
    override fun onTouchEvent(event: MotionEvent): Boolean {
        return when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // Returning true on down keeps the up or cancel events coming to this view, which
                // scaleUp depends on.
                if (isEnabled && enablePressEffect) {
                    // 触摸按下的效果: 按下.
                    ViewPressAnimator.scaleDown(this, darkBackground, scale)
                    super.onTouchEvent(event)
                    true
                } else {
                    // Here the result of super alone decides whether the later events of the
                    // gesture arrive.
                    super.onTouchEvent(event)
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                // If the view became disabled or the effect was switched off after the down event,
                // scaleUp does not run for this gesture.
                if (isEnabled && enablePressEffect) {
                    // 触摸抬起/取消的效果: 松开.
                    ViewPressAnimator.scaleUp(this, darkBackground, scale)
                }
                // The result of super is returned, so the view click handling is unchanged.
                super.onTouchEvent(event)
            }
            else -> super.onTouchEvent(event)
        }
    }

    /**
     * 每次可见性发生改变时，清除动画。
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // Also called when an ancestor's visibility changes; changedView is then that ancestor.
        clearAnimation()
        super.onVisibilityChanged(changedView, visibility)
    }
}
