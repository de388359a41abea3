/*
 * Gives a view press feedback: scaleDown plays the pressed effect and scaleUp plays the matching
 * release, each lasting 200 ms. The tint mode runs a ValueAnimator whose updates multiply the
 * view's background by a grey level, or the ImageView's drawable when there is no background. The
 * other modes use view animations with fillAfter, so the end state stays until the reverse call
 * replaces it. No state is kept between calls, so the release undoes the press only if both
 * methods get the same flags.
 */
package com.bytedance.heycan.ui.view

import android.animation.ValueAnimator
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.ScaleAnimation
import android.widget.ImageView

object ViewPressAnimator {

    /**
     * Three modes. With darkBackground set, the view is tinted rather than moved and scale is ignored;
     * otherwise it scales to 0.8 or fades to 0.5 alpha. scaleUp reverses each mode from that end
     * state.
     */
    fun scaleDown(view: View, darkBackground: Boolean, scale: Boolean) {
        if (darkBackground) {
            // Each update turns the animated value into an opaque grey with all three channels at
            // 255 times the value. For example, 0.85 gives 216, so MULTIPLY darkens every colour
            // channel to about 85 percent.
            ValueAnimator.ofFloat(1f, 0.85f).also { animator ->
                animator.addUpdateListener {
                    (it.animatedValue as Float).let {
                        // The ImageView drawable is used only when there is no background; for any
                        // other view without a background, the null check skips tinting.
                        view.background.takeIf { it != null } ?: run {
                            if (view is ImageView) {
                                view.drawable
                            } else {
                                null
                            }
                        }?.setColorFilter(Color.argb(255, (255 * it).toInt(), (255 * it).toInt(), ((255 * it).toInt())), PorterDuff.Mode.MULTIPLY)
                    }
                }
                animator.duration = 200
            }.start()
        } else {
            if (scale) {
                // The pivot is the view's centre in its own pixels, so it shrinks in place; width
                // and height are read now, so a view not yet laid out pivots at 0,0.
                ScaleAnimation(1f, 0.8f, 1f, 0.8f, (view.width / 2).toFloat(), (view.height / 2).toFloat()).also {
                    it.duration = 200
                    // Without fillAfter a view animation snaps back when it ends, which would undo
                    // the pressed look right away.
                    it.fillAfter = true
                }.let {
                    view.startAnimation(it)
                }
            } else {
                AlphaAnimation(1f, 0.5f).also {
                    it.duration = 200
                    it.fillAfter = true
                }.let {
                    view.startAnimation(it)
                }
            }
        }
    }

    fun scaleUp(view: View, darkBackground: Boolean, scale: Boolean) {
        if (darkBackground) {
            // Ends at argb(255,255,255,255), which leaves colours unchanged under MULTIPLY even
            // though the filter stays set.
            ValueAnimator.ofFloat(0.85f, 1f).also { animator ->
                animator.addUpdateListener {
                    (it.animatedValue as Float).let {
                        view.background.takeIf { it != null } ?: run {
                            if (view is ImageView) {
                                view.drawable
                            } else {
                                null
                            }
                        }?.setColorFilter(Color.argb(255, (255 * it).toInt(), (255 * it).toInt(), ((255 * it).toInt())), PorterDuff.Mode.MULTIPLY)
                    }
                }
                animator.duration = 200
            }.start()
        } else {
            if (scale) {
                // Starts at 0.8, matching where scaleDown left the view, so the release does not
                // jump.
                ScaleAnimation(0.8f, 1f, 0.8f, 1f, (view.width / 2).toFloat(), (view.height / 2).toFloat()).also {
                    it.duration = 200
                    it.fillAfter = true
                }.let {
                    view.startAnimation(it)
                }
            } else {
                AlphaAnimation(0.5f, 1f).also {
                    it.duration = 200
                    it.fillAfter = true
                }.let {
                    view.startAnimation(it)
                }
            }
        }
    }

}
