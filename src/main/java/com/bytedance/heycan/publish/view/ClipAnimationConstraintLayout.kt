package com.bytedance.heycan.publish.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import kotlin.math.hypot

/**
 * A ConstraintLayout that, while isEnableClip is set, shows its content through a circle: on its
 * first layout the circle grows from the one given to setClipCircle until it covers the layout
 * (then onRevealEnd runs); setOnHideEnd shrinks it back to that circle and then runs the callback.
 */
class ClipAnimationConstraintLayout(context: Context, attrs: AttributeSet?) : ConstraintLayout(context, attrs) {

    var isEnableClip = false

    private var circleX = 0F
    private var circleY = 0F
    private var startRadius = 0F
    private var radius = 0F
    private var revealed = false
    private var onRevealEnd: (() -> Unit)? = null
    private val clipPath = Path()

    fun setClipCircle(x: Float, y: Float, r: Int) {
        circleX = x
        circleY = y
        startRadius = r.toFloat()
        radius = startRadius
    }

    fun setOnRevealEnd(callback: () -> Unit) {
        onRevealEnd = callback
    }

    fun setOnHideEnd(callback: () -> Unit) {
        if (!isEnableClip) {
            callback()
            return
        }
        animateRadius(radius, startRadius, callback)
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        if (isEnableClip && !revealed) {
            revealed = true
            animateRadius(startRadius, coverRadius()) { onRevealEnd?.invoke() }
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (!isEnableClip) {
            super.dispatchDraw(canvas)
            return
        }
        clipPath.reset()
        clipPath.addCircle(circleX, circleY, radius, Path.Direction.CW)
        canvas.save()
        canvas.clipPath(clipPath)
        super.dispatchDraw(canvas)
        canvas.restore()
    }

    /** The distance from the circle's centre to the farthest corner. */
    private fun coverRadius(): Float {
        val dx = maxOf(circleX, width - circleX)
        val dy = maxOf(circleY, height - circleY)
        return hypot(dx, dy)
    }

    private fun animateRadius(from: Float, to: Float, onEnd: () -> Unit) {
        ValueAnimator.ofFloat(from, to).apply {
            duration = ANIMATION_DURATION
            addUpdateListener {
                radius = it.animatedValue as Float
                invalidate()
            }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    radius = to
                    onEnd()
                }
            })
            start()
        }
    }

    companion object {
        private const val ANIMATION_DURATION = 300L
    }
}
