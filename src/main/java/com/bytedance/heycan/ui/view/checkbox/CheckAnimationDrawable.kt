/*
 * A drawable that passes bounds, state, theme, padding and opacity through to a source drawable
 * and adds a two-stage pulse. start runs firstAnimator, which over 100 ms shrinks the scale from 1
 * to 0.8 and the alpha from 255 to 127. When it ends, it calls onChangedListener and starts
 * secondAnimator, which reverses both over another 100 ms. draw applies the current scale and
 * alpha to the source on each frame.
 */
package com.bytedance.heycan.ui.view.checkbox

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Rect
import android.graphics.drawable.Animatable
import android.graphics.drawable.Drawable
import android.view.animation.AccelerateDecelerateInterpolator

class CheckAnimationDrawable(private val srcDrawable: Drawable, onChangedListener: () -> Unit) :
    Drawable(), Animatable {

    /**
     * Progress runs from 1 down to 0, so the mapping below shrinks and fades the image.
     */
    private val firstAnimator = ValueAnimator.ofFloat(1f, 0f)
    @JvmField
    var alpha: Int = 255
    var scale: Float = 1.0F

    init {
        firstAnimator.duration = 100
        firstAnimator.interpolator = AccelerateDecelerateInterpolator()
        firstAnimator.addUpdateListener {
            val progress = it.animatedValue as Float
            // Progress 1 gives scale 1.0 and alpha 255, 0.5 gives 0.9 and 191, and 0 gives 0.8 and
            // 127.
            scale = 0.8F + 0.2F * progress
            alpha = (127 + 128 * progress).toInt()
            invalidateSelf()
        }
        firstAnimator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {

            }

            // Runs at the smallest, faintest point, so a state swap made by the callback lands
            // there. secondAnimator is only read once the animation ends, by which time its
            // initializer has run.
            override fun onAnimationEnd(animator: Animator) {
                secondAnimator.start()
                onChangedListener()
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationStart(animator: Animator) {

            }

        })
    }

    /**
     * Uses the same mapping with progress rising from 0 to 1, which restores full size and
     * opacity.
     */
    val secondAnimator = ValueAnimator.ofFloat(0f, 1f).also {
        it.duration = 100
        it.interpolator = AccelerateDecelerateInterpolator()
        it.addUpdateListener {
            val progress = it.animatedValue as Float
            scale = 0.8F + 0.2F * progress
            alpha = (127 + 128 * progress).toInt()
            invalidateSelf()
        }
        it.addListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animator: Animator) {

            }

            override fun onAnimationEnd(animator: Animator) {
                // Redraws once more so the final frame shows at full size.
                invalidateSelf()
            }

            override fun onAnimationCancel(animator: Animator) {

            }

            override fun onAnimationStart(animator: Animator) {

            }

        })
    }

    override fun setBounds(bounds: Rect) {
        srcDrawable.bounds = bounds
        super.setBounds(bounds)
    }

    override fun setBounds(left: Int, top: Int, right: Int, bottom: Int) {
        srcDrawable.setBounds(left, top, right, bottom)
        super.setBounds(left, top, right, bottom)
    }

    override fun getIntrinsicWidth(): Int {
        return srcDrawable.intrinsicWidth
    }

    override fun getIntrinsicHeight(): Int {
        return srcDrawable.intrinsicHeight
    }

    override fun getAlpha(): Int {
        return srcDrawable.alpha
    }

    override fun isStateful(): Boolean {
        return srcDrawable.isStateful
    }

    /**
     * State goes straight to the source, so a checked-state selector inside it changes image when
     * the host updates its platform state.
     */
    override fun setState(stateSet: IntArray): Boolean {
        return srcDrawable.setState(stateSet)
    }

    override fun getState(): IntArray {
        return srcDrawable.state
    }

    override fun jumpToCurrentState() {
        srcDrawable.jumpToCurrentState()
    }

    override fun applyTheme(t: Resources.Theme) {
        srcDrawable.applyTheme(t)
    }

    override fun canApplyTheme(): Boolean {
        return srcDrawable.canApplyTheme()
    }

    override fun getPadding(padding: Rect): Boolean {
        return srcDrawable.getPadding(padding)
    }

    override fun getConstantState(): ConstantState? {
        return srcDrawable.constantState
    }

    override fun draw(canvas: Canvas) {
        // The animated alpha field replaces whatever alpha the source had, including a value given
        // to setAlpha.
        srcDrawable.alpha = alpha
        // Scales around the centre of the intrinsic size, not the centre of the bounds.
        canvas.scale(
            scale,
            scale,
            srcDrawable.intrinsicWidth / 2.0F,
            srcDrawable.intrinsicHeight / 2.0F
        )
        srcDrawable.draw(canvas)
    }

    override fun setAlpha(alpha: Int) {
        srcDrawable.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        srcDrawable.colorFilter = colorFilter
    }

    override fun getOpacity(): Int {
        return srcDrawable.opacity
    }

    override fun start() {
        // A restart cancels both stages first, so a quick second toggle begins again from full
        // size.
        if (isRunning) {
            stop()
        }
        firstAnimator.start()
    }

    override fun stop() {
        firstAnimator.cancel()
        secondAnimator.cancel()
    }

    override fun isRunning(): Boolean {
        return firstAnimator.isRunning || secondAnimator.isRunning
    }
}
