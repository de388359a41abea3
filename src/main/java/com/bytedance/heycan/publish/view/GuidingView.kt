package com.bytedance.heycan.publish.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatTextView

/**
 * A tooltip bubble that points at an anchor view, hidden until show(). A click on it goes to the
 * listener.
 */
class GuidingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    interface OnGuidingViewClickListener {
        fun onGuidingViewClick()
    }

    private var anchor: View? = null
    private var above = false
    private var anchorX = 0

    init {
        visibility = View.GONE
        gravity = Gravity.CENTER
        setTextColor(Color.WHITE)
        setBackgroundColor(Color.DKGRAY)
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding, padding, padding)
    }

    /**
     * The bubble sits below the anchor, or above it when above is true, with its right edge at x
     * (in the parent's coordinates).
     */
    fun setAnchor(anchor: View, above: Boolean, x: Int) {
        this.anchor = anchor
        this.above = above
        this.anchorX = x
    }

    fun setGuidingText(text: String) {
        this.text = text
    }

    fun setOnGuidingViewClickListener(listener: OnGuidingViewClickListener) {
        setOnClickListener { listener.onGuidingViewClick() }
    }

    fun show() {
        visibility = View.VISIBLE
        post {
            val target = anchor ?: return@post
            translationX = (anchorX - width - left).toFloat()
            translationY = if (above) {
                (target.top - height - top).toFloat()
            } else {
                (target.bottom - top).toFloat()
            }
        }
    }

    fun dismiss() {
        visibility = View.GONE
    }
}
